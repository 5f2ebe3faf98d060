#version 150

layout(std140) uniform Projection { mat4 ProjMat; };
layout(std140) uniform GenesisClouds { mat4 CloudInverseView; vec4 Clouds[8]; };
uniform sampler2D DepthSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float depth = texture(DepthSampler, texCoord).r;
    fragColor = vec4(Clouds[1].rgb, depth < 1.0 ? 0.0 : Clouds[1].a);
}
