/*
 * Treats each classpath root as one pack, in class loader order, with no pack metadata or
 * selection, unlike Minecraft's manager, which stacks the enabled packs by priority.
 */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's pack stack: every classpath root (folder or jar) is one pack, read under
 * {@code assets/} (client resources) or {@code data/} (server data).
 */
public final class ClasspathResourceManager implements ResourceManager {
    public static final ClasspathResourceManager ASSETS = new ClasspathResourceManager("assets");
    public static final ClasspathResourceManager DATA = new ClasspathResourceManager("data");

    private final String root;
    private volatile Map<Identifier, List<Resource>> files;

    public ClasspathResourceManager(String root) {
        this.root = root;
    }

    private Map<Identifier, List<Resource>> files() {
        Map<Identifier, List<Resource>> found = files;
        // The listing is taken once, on first use, and never refreshed, unlike Minecraft, which
        // rebuilds its resource manager on each reload.
        if (found != null) return found;
        found = new TreeMap<>(java.util.Comparator.comparing(Identifier::toString));
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                scan(roots.nextElement(), found);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the classpath's " + root + "/", e);
        }
        files = found;
        return found;
    }

    private void scan(URL url, Map<Identifier, List<Resource>> out) throws IOException, URISyntaxException {
        if ("jar".equals(url.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            connection.setUseCaches(false);
            String base = connection.getJarFileURL().toString();
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (!entry.isDirectory() && entry.getName().startsWith(root + "/")) {
                        add(entry.getName().substring(root.length() + 1), base,
                                new URL("jar:" + base + "!/" + entry.getName()), out);
                    }
                }
            }
        } else if ("file".equals(url.getProtocol())) {
            Path dir = Path.of(url.toURI());
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Path file : walk.filter(Files::isRegularFile).toList()) {
                    add(dir.relativize(file).toString().replace('\\', '/'), dir.toString(), toUrl(file), out);
                }
            }
        }
    }

    private static URL toUrl(Path file) {
        try {
            return file.toUri().toURL();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void add(String relative, String pack, URL url, Map<Identifier, List<Resource>> out) {
        int slash = relative.indexOf('/');
        if (slash <= 0) return;
        Identifier id = Identifier.tryParse(relative.substring(0, slash) + ":" + relative.substring(slash + 1));
        if (id != null) out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack, url));
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        files().keySet().forEach(id -> namespaces.add(id.getNamespace()));
        return namespaces;
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        return files().getOrDefault(id, List.of());
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> matches = new LinkedHashMap<>();
        files().forEach((id, stack) -> {
            if (id.getPath().startsWith(path + "/") && filter.test(id)) matches.put(id, stack);
        });
        return matches;
    }
}
