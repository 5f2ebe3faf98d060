#version 150

layout(std140) uniform Projection { mat4 ProjMat; };
layout(std140) uniform GenesisFrame { mat4 InverseView; vec4 Frame[13]; };

out vec2 texCoord;

void main() {
    vec2 uv = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    gl_Position = vec4(uv * 2.0 - 1.0, 0.0, 1.0);
    texCoord = uv;
}
