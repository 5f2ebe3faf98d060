#version 150

layout(std140) uniform GenesisFrame { mat4 InverseView; vec4 Frame[13]; };
uniform sampler2D InSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(InSampler, texCoord);
}
