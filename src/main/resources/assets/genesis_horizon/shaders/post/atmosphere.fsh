#version 150

layout(std140) uniform Projection { mat4 ProjMat; };
layout(std140) uniform GenesisFrame { mat4 InverseView; vec4 Frame[13]; };
layout(std140) uniform GenesisLights { vec4 LightPos[32]; vec4 LightColour[32]; };
uniform sampler2D SceneSampler;
uniform sampler2D DepthSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(SceneSampler, texCoord);
}
