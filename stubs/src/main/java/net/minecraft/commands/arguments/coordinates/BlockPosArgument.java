package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's BlockPosArgument: three coordinates, each absolute or `~`-relative to the source. */
public final class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    private BlockPosArgument() {
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(source);
        ServerLevel level = source.getLevel();
        if (!level.isLoaded(pos)) {
            throw new CommandSyntaxException(level.isOutsideBuildHeight(pos) ? "That position is out of this world!" : "That position is not loaded");
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coordinate x = coordinate(reader);
        Coordinate[] rest = new Coordinate[2];
        for (int i = 0; i < 2; i++) {
            if (!reader.canRead() || reader.peek() != ' ') {
                reader.setCursor(start);
                throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader);
            }
            reader.skip();
            rest[i] = coordinate(reader);
        }
        return new Coordinates(x, rest[0], rest[1]);
    }

    private static Coordinate coordinate(StringReader reader) throws CommandSyntaxException {
        // Only absolute and ~ coordinates parse here. Minecraft's argument also accepts ^ local
        // coordinates.
        if (reader.canRead() && reader.peek() == '~') {
            reader.skip();
            return new Coordinate(true, reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0);
        }
        return new Coordinate(false, reader.readInt());
    }

    public record Coordinate(boolean relative, double value) {
        double resolve(double origin) {
            return relative ? origin + value : value;
        }
    }

    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
        public BlockPos getBlockPos(CommandSourceStack source) {
            Vec3 at = source.getPosition();
            return BlockPos.containing(x.resolve(at.x), y.resolve(at.y), z.resolve(at.z));
        }
    }
}
