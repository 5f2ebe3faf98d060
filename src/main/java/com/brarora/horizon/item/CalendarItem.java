package com.brarora.horizon.item;

import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.command.CommandFeedback;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The player's read of time and season: the date on the world's own calendar, and how far the
 * year has turned.
 *
 * <p>It is read from {@link GenesisTimeApi}. The one local fact is whether the biome under the
 * user is tropical ({@link GenesisClimate#isTropical}).
 */
public class CalendarItem extends Item {

    private static final String KEY = "item.genesis_horizon.calendar.";

    public CalendarItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // A null manager means there is no Genesis time to read. The use still counts as handled
        // on the server.
        GenesisTimeManager time = GenesisTimeApi.getManager(level.getServer());
        if (time == null) {
            player.sendOverlayMessage(
                Component.translatable(KEY + "unavailable").withStyle(ChatFormatting.GRAY));
            return InteractionResult.SUCCESS_SERVER;
        }

        GenesisTime now = time.getTime();
        Season season = time.getSeason();
        long ticksPerDay = now.calendar().ticksPerDay();
        // This is ceiling division, so a partial day counts as a whole one. With ticksPerDay
        // 24000, 24001 ticks left gives 2 days, 24000 gives 1, and 0 gives 0.
        long days =
            (time.getTicksUntilNextSeason() + ticksPerDay - 1) / ticksPerDay; // rounded up to whole days

        // The date in numbers, then the season phase in the season's colour.
        player.sendSystemMessage(
            Component.translatable(KEY + "date", now.year(), now.month(), now.day(),
                    now.dateTime().formatClock(),
                    SeasonPhase.at(time.getSeasonProgress()).describe(season)
                        .withStyle(CommandFeedback.colourOf(season)))
                .withStyle(ChatFormatting.GRAY));
        player.sendSystemMessage(
            Component.translatable(KEY + "next_season", CommandFeedback.season(season.next()),
                days).withStyle(ChatFormatting.GRAY));
        // Only said where the biome under the player is tropical.
        if (GenesisClimate.isTropical(level.getBiome(player.blockPosition()).value())) {
            player.sendSystemMessage(Component.translatable(KEY + "tropical")
                .withStyle(ChatFormatting.DARK_GREEN));
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
