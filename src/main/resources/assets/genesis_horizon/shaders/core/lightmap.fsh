#version 150

layout(std140) uniform LightmapInfo { vec4 Lightmap; };
layout(std140) uniform GenesisLighting { vec4 Lighting[3]; };

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = vec4(vec3(max(texCoord.x, texCoord.y)) * Lighting[0].rgb, 1.0);
}
