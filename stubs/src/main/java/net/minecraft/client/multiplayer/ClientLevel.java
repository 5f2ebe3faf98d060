package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Stand-in for Minecraft's ClientLevel: the client's copy of a level on the same machine. It reads
 * the blocks, biomes, time and weather of the level it mirrors, sees that level's entities (its
 * players through their client-side selves; each new one joins here too, as if the server had sent
 * it), plays sounds and shows particles. Made, it posts LevelEvent.Load, as the game does.
 */
public class ClientLevel extends Level implements BlockAndTintGetter {
    private final Level mirrored;
    private final Set<Entity> received = Collections.newSetFromMap(new IdentityHashMap<>());

    public ClientLevel(Level mirrored) {
        super(mirrored.dimension(), mirrored.dimensionType(), mirrored.registryAccess(), true, mirrored);
        this.mirrored = mirrored;
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(this));
    }

    /** Each client tick: entities new in the mirrored level join this one (EntityJoinLevelEvent; a bolt's thunder sounds), gone ones are forgotten. */
    public void tickEntities() {
        List<Entity> present = List.copyOf(mirrored.getAllEntities());
        received.retainAll(present);
        for (Entity entity : present) {
            if (isMirrored(entity) && received.add(entity)) {
                NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
                if (entity instanceof LightningBolt) {
                    playLocalSound(entity.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 1.0F, 1.0F, false);
                }
            }
        }
    }

    /** This level's own entities (the local player) and the mirrored level's other entities. */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> all = new ArrayList<>(entities);
        mirrored.getAllEntities().stream().filter(ClientLevel::isMirrored).forEach(all::add);
        return all;
    }

    /** The mirrored level's entities that show here: not its players (they have their client-side selves), not removed. */
    private static boolean isMirrored(Entity entity) {
        return !(entity instanceof Player) && !entity.isRemoved();
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        return resolver.getColor(getBiome(pos).value(), pos.getX(), pos.getZ());
    }

    /** Tints are worked out afresh on every getBlockTint, so there is no cache to clear. */
    public void clearTintCaches() {
    }

    /** Every caller plays at once (distanceDelay false), so there is no delayed path. */
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.location(), category, volume, pitch,
                random, false, 0, SoundInstance.Attenuation.LINEAR, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, false));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
