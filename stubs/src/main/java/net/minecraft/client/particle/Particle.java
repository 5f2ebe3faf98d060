/*
 * Ages each particle, pulls it down by gravity and slows it by friction every tick; the
 * seven-argument constructor keeps the given velocity, where vanilla adds random spread.
 */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's Particle: position, motion and age, moved each tick (no collision). */
public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean removed;
    protected boolean hasPhysics = true;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        this(level, x, y, z);
        xd = dx;
        yd = dy;
        zd = dz;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        setPos(x + xd, y + yd, z + zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
