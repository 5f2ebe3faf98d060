#version 150

layout(std140) uniform BloomStep { vec4 Step; };
uniform sampler2D InSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(InSampler, texCoord);
}
