package net.minecraft.client.input;

/** Stand-in for Minecraft's CharacterEvent: one typed character. */
public record CharacterEvent(int codepoint) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
