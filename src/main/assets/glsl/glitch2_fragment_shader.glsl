// Wave glitch: rows (direction 1) or columns (direction 2) are shifted by a sine wave with noise,
// and the colour channels are split by offset as chosen by colorMode (1-3 keep one channel in
// place, 4-6 use only shifted samples).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform int direction;
uniform int colorMode;
uniform lowp float offset;
uniform highp float vDisplacement;
uniform highp float phaseShift;
uniform highp float amplitude;
uniform highp float noiseScale;

highp float rand(highp vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    highp vec2 uv = textureCoordinate;
    highp float along = direction == 2 ? uv.x : uv.y;
    highp float wave = sin((along + vDisplacement) * 20.0 + phaseShift) * 0.02 * amplitude;
    highp float noise = (rand(vec2(floor(along * 50.0), phaseShift)) - 0.5) * noiseScale;
    highp vec2 shift = direction == 2 ? vec2(0.0, wave + noise) : vec2(wave + noise, 0.0);
    highp vec2 split = direction == 2 ? vec2(0.0, offset) : vec2(offset, 0.0);
    highp vec2 base = clamp(uv + shift, 0.0, 1.0);
    lowp vec4 c0 = texture2D(inputImageTexture, base);
    lowp vec4 c1 = texture2D(inputImageTexture, clamp(base + split, 0.0, 1.0));
    lowp vec4 c2 = texture2D(inputImageTexture, clamp(base - split, 0.0, 1.0));
    if (colorMode == 1) {
        gl_FragColor = vec4(c1.r, c0.g, c2.b, 1.0);
    } else if (colorMode == 2) {
        gl_FragColor = vec4(c1.r, c2.g, c0.b, 1.0);
    } else if (colorMode == 3) {
        gl_FragColor = vec4(c0.r, c1.g, c2.b, 1.0);
    } else if (colorMode == 4) {
        gl_FragColor = vec4(c2.r, c1.g, c2.b, 1.0);
    } else if (colorMode == 5) {
        gl_FragColor = vec4(c1.r, c1.g, c2.b, 1.0);
    } else if (colorMode == 6) {
        gl_FragColor = vec4(c2.r, c1.g, c1.b, 1.0);
    } else {
        gl_FragColor = c0;
    }
}
