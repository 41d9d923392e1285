// Block glitch: the image is cut into horizontal bands, each band is pushed sideways by a
// pseudo-random amount scaled by offset, and its colour channels are split as chosen by colorMode.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform int colorMode;
uniform lowp float offset;

highp float rand(highp float n) {
    return fract(sin(n * 12.9898) * 43758.5453);
}

void main() {
    highp vec2 uv = textureCoordinate;
    highp float band = floor(uv.y * 12.0);
    highp float push = (rand(band) - 0.5) * offset;
    highp vec2 base = vec2(clamp(uv.x + push, 0.0, 1.0), uv.y);
    highp vec2 split = vec2(offset * 0.5, 0.0);
    lowp vec4 c0 = texture2D(inputImageTexture, base);
    lowp vec4 c1 = texture2D(inputImageTexture, clamp(base + split, 0.0, 1.0));
    lowp vec4 c2 = texture2D(inputImageTexture, clamp(base - split, 0.0, 1.0));
    if (colorMode == 1) {
        gl_FragColor = vec4(c1.r, c0.g, c2.b, 1.0);
    } else if (colorMode == 2) {
        gl_FragColor = vec4(c1.r, c2.g, c0.b, 1.0);
    } else if (colorMode == 3) {
        gl_FragColor = vec4(c0.r, c1.g, c2.b, 1.0);
    } else {
        gl_FragColor = c0;
    }
}
