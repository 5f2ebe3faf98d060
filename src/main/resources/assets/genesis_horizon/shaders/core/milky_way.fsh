#version 150

uniform sampler2D Sampler0;

in vec3 skyPosition;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec3 dir = normalize(skyPosition);
    fragColor = texture(Sampler0, dir.xz * 0.5 + 0.5) * vertexColor;
}
