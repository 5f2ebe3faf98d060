package com.brarora.horizon.client.particle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * One tunable value in a sheet, addressed by a path through its tree.
 *
 * <p>{@code effect.emitter_lifetime}, {@code particle_appearance.mesh.position}, {@code
 * animate.2.rotate} — a step may name an array slot, so a value inside an array is just as
 * reachable as one in an object.
 */
public record ParticleLeaf(
		List<String> path,
		Kind kind,
		boolean whole,
		double minimum,
		double maximum,
		double step,
		List<String> options,
		@Nullable JsonPrimitive fallback) {

	public enum Kind { NUMBER, FLAG, CHOICE }

	public ParticleLeaf {
		// The copies keep later changes to the caller's lists out of the leaf. List.copyOf rejects
		// null elements.
		path = List.copyOf(path);
		options = List.copyOf(options);
	}

	/** The section this leaf belongs to — its first path step. */
	public String group() {
		// The path must not be empty; getFirst throws on an empty list.
		return path.getFirst();
	}

	/** The path in dotted form. */
	public String id() {
		return String.join(".", path);
	}

	/** A readable label — the group is the tab, so only the rest of the path is said. */
	public String label() {
		StringBuilder out = new StringBuilder();
		// Starts at 1 to skip the group, so a one-step path has an empty label.
		// particle_appearance.mesh.emitter_lifetime reads "mesh.emitter lifetime".
		for (int index = 1; index < path.size(); index++) {
			if (!out.isEmpty()) {
				out.append('.');
			}
			out.append(path.get(index).replace('_', ' '));
		}
		return out.toString();
	}

	/** The value the tree states at this leaf, or {@code null} when absent or not a primitive. */
	public @Nullable JsonPrimitive stated(JsonObject tree) {
		// Walk to the parent only; the last step is resolved separately, as an object key or an
		// array slot.
		JsonElement node = walk(tree, path.size() - 1);
		if (node == null) {
			return null;
		}
		JsonElement leaf = child(node, path.getLast());
		return leaf instanceof JsonPrimitive primitive ? primitive : null;
	}

	/** The stated value, else the fallback when the leaf's parent exists, else nothing. */
	public @Nullable JsonPrimitive read(JsonObject tree) {
		JsonPrimitive stated = stated(tree);
		// The fallback is given only where the parent exists, so a missing section reads as unset
		// rather than as the default.
		return stated != null ? stated : appliesTo(tree) ? fallback : null;
	}

	/** Whether the leaf's parent exists: an object, or an array the slot index falls within. */
	public boolean appliesTo(JsonObject tree) {
		JsonElement parent = walk(tree, path.size() - 1);
		if (parent instanceof JsonArray array) {
			// A non-numeric last step under an array parses to -1 and never applies.
			int index = index(path.getLast());
			return index >= 0 && index < array.size();
		}
		return parent instanceof JsonObject;
	}

	/** Remove the stated value from its parent object. */
	public void clear(JsonObject tree) {
		// Only object parents lose a key; array slots are never removed, matching canClear.
		if (walk(tree, path.size() - 1) instanceof JsonObject parent) {
			parent.remove(path.getLast());
		}
	}

	/** Whether the field can be removed: an array slot cannot. */
	public boolean canClear() {
		// Any numeric last step counts as a slot, even under an object.
		return index(path.getLast()) < 0;
	}

	/** Write {@code value} at this leaf; missing parents are not created. */
	public void write(JsonObject tree, JsonPrimitive value) {
		JsonElement node = walk(tree, path.size() - 1);
		String last = path.getLast();
		if (node instanceof JsonObject object) {
			// An existing key is replaced.
			object.add(last, value);
		} else if (node instanceof JsonArray array) {
			int index = index(last);
			// An out-of-range slot is left untouched; arrays never grow.
			if (index >= 0 && index < array.size()) {
				array.set(index, value);
			}
		}
	}

	/** The leaf as a number, or {@code fallback} when it is not one. */
	public double number(JsonObject tree, double fallback) {
		JsonPrimitive value = read(tree);
		return value != null && value.isNumber() ? value.getAsDouble() : fallback;
	}

	/** The leaf as a switch — unset reads as off. */
	public boolean flag(JsonObject tree) {
		JsonPrimitive value = read(tree);
		return value != null && value.isBoolean() && value.getAsBoolean();
	}

	/** The leaf as text, or empty when unset. */
	public String word(JsonObject tree) {
		JsonPrimitive value = read(tree);
		return value == null ? "" : value.getAsString();
	}

	/** Snap a value to the step and clamp it to the range. */
	public double clamp(double value) {
		// Snap first, then clamp, so the bounds hold even off the grid. With step 0.25, 1.37 gives
		// round(5.48) = 5, so 1.25. A step of zero or less skips snapping.
		double snapped = step <= 0 ? value : Math.round(value / step) * step;
		return Mth.clamp(snapped, minimum, maximum);
	}

	/** The value as text — no scientific notation, no stray digits. */
	public String format(double value) {
		if (whole) {
			return String.format(Locale.ROOT, "%.0f", value);
		}
		// Steps of 0.01 and up show two decimals; finer steps show four.
		return String.format(Locale.ROOT, step >= 0.01 ? "%.2f" : "%.4f", value);
	}

	/** Whether the two trees hold a different value at this leaf. */
	public boolean differs(JsonObject tree, JsonObject other) {
		JsonPrimitive mine = read(tree);
		JsonPrimitive theirs = read(other);
		if (mine == null || theirs == null) {
			// Both unset counts as equal; exactly one unset counts as different.
			return mine != theirs;
		}
		return !mine.equals(theirs);
	}

	/**
	 * Depth counts steps from the root; depth 0 returns the tree itself.
	 */
	private @Nullable JsonElement walk(JsonObject tree, int depth) {
		JsonElement node = tree;
		for (int index = 0; index < depth; index++) {
			node = child(node, path.get(index));
			if (node == null) {
				return null;
			}
		}
		return node;
	}

	private static @Nullable JsonElement child(JsonElement node, String step) {
		if (node instanceof JsonObject object) {
			return object.get(step);
		}
		if (node instanceof JsonArray array) {
			int index = index(step);
			return index >= 0 && index < array.size() ? array.get(index) : null;
		}
		return null;
	}

	/**
	 * A non-numeric step gives -1, which every caller treats as "not a slot".
	 */
	private static int index(String step) {
		try {
			return Integer.parseInt(step);
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}
}
