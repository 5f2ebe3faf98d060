/*
 * Runs weather on the host and checks what the client makes of it: rain splash particles, rain and
 * thunder sounds, and breath particles in the cold. Each test first calls weather, which places
 * the player, sets the season, day phase and weather kind, and lets 200 ticks pass. It then clears
 * the recorded sounds and splashes, so only what follows is checked. Splash particles are caught
 * by providers registered once in the static block, and sounds are read back from the sound
 * manager's played list.
 */
package com.brarora.horizon.client.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.season.Season;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.WeatherKind;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.network.DialActionPayload.Action;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;

class ClientWeatherTest extends HostTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final List<SimpleParticleType> SPLASHES = new ArrayList<>();

    static {
        for (SimpleParticleType type : List.of(ParticleTypes.RAIN, ParticleTypes.SPLASH)) {
            // Each provider records its particle type and returns null, so nothing is spawned but
            // every rain or splash request is counted in SPLASHES.
            MC.particleEngine.register(type, (ParticleProvider<SimpleParticleType>) (o, level, x, y, z, dx, dy, dz, random) -> {
                SPLASHES.add(type);
                return null;
            });
        }
    }

    private static void weather(double x, Season season, int dayPhase, WeatherKind kind) {
        player().snapTo(x, 64, 0.5, 0, 0);
        dial(Action.SET_SEASON, season.ordinal());
        dial(Action.SET_DAY_PHASE, dayPhase);
        run("tick");
        dial(Action.SET_WEATHER, kind.ordinal());
        // 200 ticks give the weather time to change before anything is counted.
        run("tick 200");
        MC.getSoundManager().played().clear();
        SPLASHES.clear();
    }

    private static List<SoundInstance> played(String sound) {
        // Sounds are matched by identifier in the default namespace, so "weather.rain" means
        // minecraft:weather.rain.
        return MC.getSoundManager().played().stream().filter(s -> s.getIdentifier().equals(Identifier.withDefaultNamespace(sound))).toList();
    }

    @Test
    void rainSplashesAndSoundsWithItsIntensityButSnowDoesNot() {
        weather(0.5, Season.SUMMER, 2, WeatherKind.HEAVY_RAIN);
        run("tick 20");
        assertTrue(SPLASHES.size() > 20, SPLASHES.toString());
        SoundInstance rain = played("weather.rain").getLast();
        float intensity = GenesisWeather.intensity(MC.level);
        // Volume and pitch follow intensity: at intensity 1 the volume is 0.35 and the pitch 0.85;
        // at intensity 0 they are 0.05 and 1.1.
        assertEquals(0.05F + 0.3F * intensity, rain.getVolume(), 1e-6);
        assertEquals(1.1F - 0.25F * intensity, rain.getPitch(), 1e-6);

        // The snowy plains at x 500 in winter give snow, which must make neither splashes nor rain
        // sounds.
        weather(500.5, Season.WINTER, 2, WeatherKind.HEAVY_SNOW);
        run("tick 20");
        assertEquals(List.of(), SPLASHES);
        assertEquals(List.of(), played("weather.rain"));
    }

    @Test
    void thunderIsDelayedAndSoftenedByDistance() {
        weather(0.5, Season.SUMMER, 2, WeatherKind.CLEAR);
        bolt(10);
        SoundInstance near = played("entity.lightning_bolt.thunder").getFirst();
        // A bolt at 10 is heard at once, at full volume.
        assertEquals(1.0F, near.getVolume());

        MC.getSoundManager().played().clear();
        bolt(200);
        // Thunder from the bolt at 200 is not heard within 60 ticks but is heard within 80, so it
        // arrives late.
        run("tick 60");
        assertEquals(List.of(), played("entity.lightning_bolt.thunder"));
        run("tick 20");
        SoundInstance far = played("entity.lightning_bolt.thunder").getFirst();
        double distance = Math.sqrt(MC.gameRenderer.getMainCamera().position().distanceToSqr(far.getX(), far.getY(), far.getZ()));
        // Fade is the distance divided by 400, so at 200 blocks it is 0.5, giving a volume of 0.7
        // and a pitch of 0.85.
        float fade = (float) (distance / 400.0);
        assertEquals(1.0F - 0.6F * fade, far.getVolume(), 1e-5);
        assertEquals(1.0F - 0.3F * fade, far.getPitch(), 1e-5);
    }

    @Test
    void breathShowsOnlyBelowFourDegrees() {
        try {
            // The particle option is off for this test and is turned back on in finally.
            HorizonClientConfig.PARTICLES.set(false);
            weather(500.5, Season.WINTER, 6, WeatherKind.CLEAR);
            assertTrue(GenesisTemperature.at(MC.level, MC.player.blockPosition()) < 4.0F);
            // This is the highest particle count during 130 ticks with the player alone.
            int alone = mostParticlesOver(130);
            assertTrue(alone > 0);
            // Pigs listed after seventy items breathe too.
            List<Entity> crowd = new ArrayList<>();
            for (int i = 0; i < 90; i++) {
                Entity entity = i < 70 ? new ItemEntity(EntityType.ITEM, level()) : new Mob(EntityType.PIG, level());
                entity.snapTo(MC.player.getX() + 2, 64, MC.player.getZ(), 0, 0);
                level().addFreshEntity(entity);
                crowd.add(entity);
            }
            assertTrue(mostParticlesOver(130) > alone);
            crowd.forEach(Entity::discard);

            // x 700 in summer at day phase 2 is above four degrees, so no breath appears.
            weather(700.5, Season.SUMMER, 2, WeatherKind.CLEAR);
            assertTrue(GenesisTemperature.at(MC.level, MC.player.blockPosition()) > 4.0F);
            assertEquals(0, mostParticlesOver(130));
        } finally {
            HorizonClientConfig.PARTICLES.set(true);
        }
    }

    private static int mostParticlesOver(int ticks) {
        // Clearing first means the count starts without particles left over from earlier ticks.
        MC.particleEngine.clearParticles();
        int most = 0;
        // Taking the highest count over all the ticks catches the peak, since the count varies
        // from tick to tick.
        for (int i = 0; i < ticks; i++) {
            run("tick");
            most = Math.max(most, MC.particleEngine.countParticles());
        }
        return most;
    }
}
