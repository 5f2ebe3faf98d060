package net.minecraft.world;

/** Stand-in for Minecraft's InteractionResult: the outcome of a use, and whether it used the action up. */
public enum InteractionResult {
    SUCCESS, SUCCESS_SERVER, FAIL, PASS, TRY_WITH_EMPTY_HAND;

    public boolean consumesAction() {
        return this == SUCCESS || this == SUCCESS_SERVER;
    }
}
