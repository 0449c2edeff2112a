/*
 * BitmapIO: the image engine behind com.privodex.tiltshiftfree.Juliet.
 *
 * The pictures ("indexes") are kept here as ARGB pixel buffers with their sizes: the original
 * (full size), the preview (the picture being worked on), the compare copy, the blur and the
 * thumbnail. Pixels cross JNI through Bitmap.getPixels and Bitmap.setPixels.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define JNI(name) JNICALL Java_com_privodex_tiltshiftfree_Juliet_##name
#define A(p) (((p) >> 24) & 255)
#define R(p) (((p) >> 16) & 255)
#define G(p) (((p) >> 8) & 255)
#define B(p) ((p) & 255)

typedef struct { jint *px; int w, h; } Img;

static Img orig, prev, comp, blur, thumb;

static void img_free(Img *m) { free(m->px); m->px = NULL; m->w = m->h = 0; }

static void img_alloc(Img *m, int w, int h)
{
	img_free(m);
	m->px = malloc(sizeof(jint) * (size_t) w * h);
	m->w = w;
	m->h = h;
}

static void img_copy(Img *dst, const Img *src)
{
	img_alloc(dst, src->w, src->h);
	memcpy(dst->px, src->px, sizeof(jint) * (size_t) src->w * src->h);
}

static int clamp255(float v) { return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f); }

static jint argb(int a, float r, float g, float b)
{
	return (jint) ((unsigned) a << 24 | clamp255(r) << 16 | clamp255(g) << 8 | clamp255(b));
}

static void read_bitmap(JNIEnv *env, jobject bmp, Img *m)
{
	jclass c = (*env)->GetObjectClass(env, bmp);
	int w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
	int h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
	jintArray arr = (*env)->NewIntArray(env, w * h);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
			arr, 0, w, 0, 0, w, h);
	img_alloc(m, w, h);
	(*env)->GetIntArrayRegion(env, arr, 0, w * h, m->px);
	(*env)->DeleteLocalRef(env, arr);
}

/* Writes the top-left w x h of the picture into the bitmap. */
static void write_bitmap(JNIEnv *env, jobject bmp, const Img *m, int w, int h)
{
	jclass c = (*env)->GetObjectClass(env, bmp);
	jintArray arr;
	int y;

	if (!m->px) return;
	if (w > m->w) w = m->w;
	if (h > m->h) h = m->h;
	arr = (*env)->NewIntArray(env, w * h);
	for (y = 0; y < h; y++)
		(*env)->SetIntArrayRegion(env, arr, y * w, w, m->px + (size_t) y * m->w);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
			arr, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, arr);
}

static void resize_bilinear(const Img *src, Img *dst, int dw, int dh)
{
	Img out = { NULL, 0, 0 };
	int x, y;

	img_alloc(&out, dw, dh);
	for (y = 0; y < dh; y++) {
		float fy = (y + 0.5f) * src->h / dh - 0.5f;
		int y0, y1;
		float wy;
		if (fy < 0) fy = 0;
		y0 = (int) fy;
		y1 = y0 + 1 < src->h ? y0 + 1 : y0;
		wy = fy - y0;
		for (x = 0; x < dw; x++) {
			float fx = (x + 0.5f) * src->w / dw - 0.5f, wx, ch[4];
			int x0, x1, k;
			jint p00, p01, p10, p11;
			if (fx < 0) fx = 0;
			x0 = (int) fx;
			x1 = x0 + 1 < src->w ? x0 + 1 : x0;
			wx = fx - x0;
			p00 = src->px[y0 * src->w + x0];
			p01 = src->px[y0 * src->w + x1];
			p10 = src->px[y1 * src->w + x0];
			p11 = src->px[y1 * src->w + x1];
			for (k = 0; k < 4; k++) {
				int s = 24 - 8 * k;
				float top = ((p00 >> s) & 255) * (1 - wx) + ((p01 >> s) & 255) * wx;
				float bot = ((p10 >> s) & 255) * (1 - wx) + ((p11 >> s) & 255) * wx;
				ch[k] = top * (1 - wy) + bot * wy;
			}
			out.px[y * dw + x] = argb(clamp255(ch[0]), ch[1], ch[2], ch[3]);
		}
	}
	img_free(dst);
	*dst = out;
}

/* Turns the preview clockwise by 90, 180 or 270 degrees. */
static void rotate_preview(int quarter)
{
	Img out = { NULL, 0, 0 };
	int w = prev.w, h = prev.h, x, y;

	if (!prev.px) return;
	if (quarter == 2) img_alloc(&out, w, h); else img_alloc(&out, h, w);
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			jint p = prev.px[y * w + x];
			if (quarter == 1) out.px[x * h + (h - 1 - y)] = p;
			else if (quarter == 2) out.px[(h - 1 - y) * w + (w - 1 - x)] = p;
			else out.px[(w - 1 - x) * h + y] = p;
		}
	img_free(&prev);
	prev = out;
}

/* One box pass over n values a step apart: each becomes the mean of [i - a, i + b], edges held. */
static void box_line(float *v, float *tmp, int n, int step, int a, int b)
{
	float sum = 0;
	int i;

	for (i = 0; i < n; i++) tmp[i] = v[i * step];
	for (i = -a; i <= b; i++) sum += tmp[i < 0 ? 0 : i >= n ? n - 1 : i];
	for (i = 0; i < n; i++) {
		int in = i + b + 1, out = i - a;
		v[i * step] = sum / (a + b + 1);
		sum += tmp[in >= n ? n - 1 : in] - tmp[out < 0 ? 0 : out];
	}
}

/*
 * Stack blur: each pixel takes the mean of its neighbours within radius, weighted radius + 1 at
 * the centre and less by one each step out (two box passes per axis give those weights).
 */
static void stack_blur(const Img *src, Img *dst, int radius)
{
	int n = src->w * src->h, c, i, pass;
	float *plane = malloc(sizeof(float) * n);
	float *tmp = malloc(sizeof(float) * (src->w > src->h ? src->w : src->h));

	if (radius < 0) radius = 0;
	img_copy(dst, src);
	for (c = 0; c < 4; c++) {
		int s = 24 - 8 * c;
		for (i = 0; i < n; i++) plane[i] = (src->px[i] >> s) & 255;
		for (pass = 0; pass < 2; pass++) {
			int a = pass ? radius - radius / 2 : radius / 2, b = radius - a, x, y;
			for (y = 0; y < src->h; y++) box_line(plane + y * src->w, tmp, src->w, 1, a, b);
			for (x = 0; x < src->w; x++) box_line(plane + x, tmp, src->h, src->w, a, b);
		}
		for (i = 0; i < n; i++)
			dst->px[i] = (dst->px[i] & ~(255 << s)) | (clamp255(plane[i]) << s);
	}
	free(plane);
	free(tmp);
}

static float mixf(float a, float b, float t) { return a + (b - a) * t; }

static jint mix(jint p, jint q, float t)
{
	return argb(clamp255(mixf(A(p), A(q), t)), mixf(R(p), R(q), t), mixf(G(p), G(q), t),
			mixf(B(p), B(q), t));
}

static float luma(jint p) { return 0.299f * R(p) + 0.587f * G(p) + 0.114f * B(p); }

static jint gray(jint p) { float l = luma(p); return argb(A(p), l, l, l); }

static int preview_size(int w, int h) { return prev.px && w * h <= prev.w * prev.h ? w * h : 0; }

JNIEXPORT void JNI(setOriginalIndex)(JNIEnv *env, jclass cls, jobject bmp) { read_bitmap(env, bmp, &orig); }

JNIEXPORT void JNI(setPreviewIndex)(JNIEnv *env, jclass cls, jobject bmp) { read_bitmap(env, bmp, &prev); }

JNIEXPORT void JNI(getOriginalIndex)(JNIEnv *env, jclass cls, jint w, jint h, jobject bmp) { write_bitmap(env, bmp, &orig, w, h); }

JNIEXPORT void JNI(getPreviewIndex)(JNIEnv *env, jclass cls, jint w, jint h, jobject bmp) { write_bitmap(env, bmp, &prev, w, h); }

JNIEXPORT void JNI(getCompareIndex)(JNIEnv *env, jclass cls, jint w, jint h, jobject bmp) { write_bitmap(env, bmp, &comp, w, h); }

JNIEXPORT void JNI(getBlurIndex)(JNIEnv *env, jclass cls, jobject bmp) { write_bitmap(env, bmp, &blur, blur.w, blur.h); }

JNIEXPORT void JNI(setResizeBilinearIndex)(JNIEnv *env, jclass cls, jboolean toPreview, jint w, jint h, jobject bmp)
{
	Img src = { NULL, 0, 0 };
	read_bitmap(env, bmp, &src);
	resize_bilinear(&src, toPreview ? &prev : &orig, w, h);
	img_free(&src);
}

JNIEXPORT void JNI(setCompareIndex)(JNIEnv *env, jclass cls, jint w, jint h) { if (prev.px) img_copy(&comp, &prev); }

JNIEXPORT void JNI(removeCompareIndex)(JNIEnv *env, jclass cls) { img_free(&comp); }

JNIEXPORT void JNI(removePreviewIndex)(JNIEnv *env, jclass cls) { img_free(&prev); }

JNIEXPORT void JNI(removeStackBlur)(JNIEnv *env, jclass cls) { img_free(&blur); }

/* The compare picture stays: the main screen still reads it after an edit screen calls this. */
JNIEXPORT void JNI(removeAllIndex)(JNIEnv *env, jclass cls)
{
	img_free(&orig);
	img_free(&prev);
	img_free(&blur);
	img_free(&thumb);
}

JNIEXPORT void JNI(changeBitmapIndex)(JNIEnv *env, jclass cls) { if (orig.px) img_copy(&prev, &orig); }

JNIEXPORT void JNI(rotate90Index)(JNIEnv *env, jclass cls, jint w, jint h) { rotate_preview(1); }

JNIEXPORT void JNI(rotate180Index)(JNIEnv *env, jclass cls, jint w, jint h) { rotate_preview(2); }

JNIEXPORT void JNI(rotate270Index)(JNIEnv *env, jclass cls, jint w, jint h) { rotate_preview(3); }

JNIEXPORT void JNI(setResizeBilinearThumbnail)(JNIEnv *env, jclass cls, jint pw, jint ph, jint tw, jint th)
{
	if (prev.px) resize_bilinear(&prev, &thumb, tw, th);
}

JNIEXPORT void JNI(changeThumbPreviewIndex)(JNIEnv *env, jclass cls)
{
	img_free(&prev);
	prev = thumb;
	thumb.px = NULL;
	thumb.w = thumb.h = 0;
}

JNIEXPORT void JNI(setStackBlurAllIndex)(JNIEnv *env, jclass cls, jint radius, jint w, jint h)
{
	if (prev.px) stack_blur(&prev, &blur, radius);
}

/* opacity / 255 of before, the rest of the preview. */
JNIEXPORT void JNI(setAlphaBlendIndex)(JNIEnv *env, jclass cls, jint opacity, jobject before)
{
	Img b = { NULL, 0, 0 };
	int i, n;

	read_bitmap(env, before, &b);
	n = preview_size(b.w, b.h);
	for (i = 0; i < n; i++) prev.px[i] = mix(prev.px[i], b.px[i], opacity / 255.0f);
	img_free(&b);
}

/*
 * Tilt-shift: sharp within halfHeight of the line through (x, y) with the given slope, fading
 * into the blur across band, blurred beyond.
 */
JNIEXPORT void JNI(setMiniatureMaskAllIndex)(JNIEnv *env, jclass cls, jint x0, jint y0, jint w, jint h,
		jfloat halfHeight, jfloat band, jfloat slope)
{
	float norm = sqrtf(1 + slope * slope);
	int x, y;

	if (!preview_size(w, h) || !blur.px || blur.w != w || blur.h != h) return;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			float d = fabsf((y - y0) - slope * (x - x0)) / norm - halfHeight;
			float t = d <= 0 ? 0 : band <= 0 || d >= band ? 1 : d / band;
			prev.px[y * w + x] = mix(prev.px[y * w + x], blur.px[y * w + x], t);
		}
}

/* ---- Colour: each changes the w x h preview in place ---- */

JNIEXPORT void JNI(setGrayScaleAllIndex)(JNIEnv *env, jclass cls, jint w, jint h)
{
	int i, n = preview_size(w, h);
	for (i = 0; i < n; i++) prev.px[i] = gray(prev.px[i]);
}

/* contrast from -100 (flat gray) to 100 (doubled) about mid-gray; brightness is added. */
JNIEXPORT void JNI(setContrastBrightnessAllIndex)(JNIEnv *env, jclass cls, jint contrast, jfloat brightness, jint w, jint h)
{
	float f = (100 + contrast) / 100.0f;
	int i, n = preview_size(w, h);
	for (i = 0; i < n; i++) {
		jint p = prev.px[i];
		prev.px[i] = argb(A(p), (R(p) - 128) * f + 128 + brightness, (G(p) - 128) * f + 128 + brightness,
				(B(p) - 128) * f + 128 + brightness);
	}
}

static void to_hsl(jint p, float *hue, float *s, float *l)
{
	float r = R(p) / 255.0f, g = G(p) / 255.0f, b = B(p) / 255.0f;
	float mx = fmaxf(r, fmaxf(g, b)), mn = fminf(r, fminf(g, b)), d = mx - mn;
	*l = (mx + mn) / 2;
	*hue = *s = 0;
	if (d <= 0) return;
	*s = *l > 0.5f ? d / (2 - mx - mn) : d / (mx + mn);
	if (mx == r) *hue = (g - b) / d + (g < b ? 6 : 0);
	else if (mx == g) *hue = (b - r) / d + 2;
	else *hue = (r - g) / d + 4;
	*hue /= 6;
}

static float hue_channel(float p, float q, float t)
{
	if (t < 0) t += 1;
	if (t > 1) t -= 1;
	if (t < 1 / 6.0f) return p + (q - p) * 6 * t;
	if (t < 0.5f) return q;
	if (t < 2 / 3.0f) return p + (q - p) * (2 / 3.0f - t) * 6;
	return p;
}

static jint from_hsl(int a, float hue, float s, float l)
{
	float q = l < 0.5f ? l * (1 + s) : l + s - l * s, p = 2 * l - q;
	if (s <= 0) return argb(a, l * 255, l * 255, l * 255);
	return argb(a, hue_channel(p, q, hue + 1 / 3.0f) * 255, hue_channel(p, q, hue) * 255,
			hue_channel(p, q, hue - 1 / 3.0f) * 255);
}

/* hue turned by that many degrees; saturation from -100 (gray) to +100 (doubled). */
JNIEXPORT void JNI(setHueSaturationAllIndex)(JNIEnv *env, jclass cls, jfloat hueDeg, jfloat saturation, jint w, jint h)
{
	int i, n = preview_size(w, h);
	for (i = 0; i < n; i++) {
		float hue, s, l;
		to_hsl(prev.px[i], &hue, &s, &l);
		hue = fmodf(hue + hueDeg / 360.0f + 1, 1);
		s *= 1 + saturation / 100.0f;
		prev.px[i] = from_hsl(A(prev.px[i]), hue, s > 1 ? 1 : s, l);
	}
}

/*
 * Colour splash: pixels whose hue lies within a quarter of width of the kept hue (both fractions
 * of the colour wheel) keep their colour, those past a third of it turn gray, a fade between.
 */
JNIEXPORT void JNI(setSelectiveColorAllIndex)(JNIEnv *env, jclass cls, jfloat keep, jfloat width, jint w, jint h)
{
	float full = width / 4, none = width / 3;
	int i, n = preview_size(w, h);
	for (i = 0; i < n; i++) {
		float hue, s, l, d, k;
		to_hsl(prev.px[i], &hue, &s, &l);
		d = fabsf(hue - keep);
		if (d > 0.5f) d = 1 - d;
		k = d <= full ? 1 : d >= none ? 0 : (none - d) / (none - full);
		prev.px[i] = mix(gray(prev.px[i]), prev.px[i], k);
	}
}

/* Levels: black and below to 0, white and above to 255, the input mid percent between to gray. */
JNIEXPORT void JNI(setHistogramWithPercentAllIndex)(JNIEnv *env, jclass cls, jint mid, jint black, jint white, jint w, jint h)
{
	float m = mid / 100.0f, gamma = m > 0 && m < 1 ? logf(0.5f) / logf(m) : 1, lut[256];
	int i, n = preview_size(w, h);
	for (i = 0; i < 256; i++) {
		float t = white > black ? (float) (i - black) / (white - black) : i >= white;
		lut[i] = 255 * powf(t < 0 ? 0 : t > 1 ? 1 : t, gamma);
	}
	for (i = 0; i < n; i++) {
		jint p = prev.px[i];
		prev.px[i] = argb(A(p), lut[R(p)], lut[G(p)], lut[B(p)]);
	}
}

/* Squared distance from the centre, 0 there and 1 at the corners. */
static float corner_distance(int x, int y, int w, int h)
{
	float dx = (x - (w - 1) / 2.0f) / (w / 2.0f), dy = (y - (h - 1) / 2.0f) / (h / 2.0f);
	return (dx * dx + dy * dy) / 2;
}

JNIEXPORT void JNI(setVignettingWithAlphaAllIndex)(JNIEnv *env, jclass cls, jfloat amount, jint w, jint h)
{
	int x, y;
	if (!preview_size(w, h)) return;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++)
			prev.px[y * w + x] = mix(prev.px[y * w + x], (jint) (prev.px[y * w + x] & 0xff000000),
					fminf(1, amount * corner_distance(x, y, w, h)));
}

/* Towards the colour's gray level (1 black, 255 white) at the edges, more with a larger strength. */
JNIEXPORT void JNI(setVignettingWithColorAllIndex)(JNIEnv *env, jclass cls, jfloat strength, jint colour, jint w, jint h)
{
	int x, y;
	if (!preview_size(w, h)) return;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			jint p = prev.px[y * w + x];
			prev.px[y * w + x] = mix(p, argb(A(p), colour, colour, colour),
					fminf(1, strength * corner_distance(x, y, w, h)));
		}
}

/*
 * The same, shaped as an ellipse centred at (cx, cy) and turned by angle (radians): untouched
 * inside semi-axes inner (along the angle) and innerShort (across it), fading into the colour out
 * to that ellipse scaled so its long semi-axis is outer.
 */
JNIEXPORT void JNI(setEllipseVignettingWithColorAllIndex)(JNIEnv *env, jclass cls, jint colour, jint cx, jint cy,
		jint w, jint h, jfloat innerShort, jfloat inner, jfloat outer, jfloat angle)
{
	float c = cosf(angle), s = sinf(angle), k = outer / inner;
	int x, y;
	if (!preview_size(w, h)) return;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			float u = ((x - cx) * c + (y - cy) * s) / inner, v = (-(x - cx) * s + (y - cy) * c) / innerShort;
			float rho = sqrtf(u * u + v * v), t = rho <= 1 ? 0 : k <= 1 || rho >= k ? 1 : (rho - 1) / (k - 1);
			jint p = prev.px[y * w + x];
			prev.px[y * w + x] = mix(p, argb(A(p), colour, colour, colour), t);
		}
}

static int blend_overlay(int a, int b) { return a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255; }
static int blend_screen(int a, int b) { return 255 - (255 - a) * (255 - b) / 255; }
static int blend_exclusion(int a, int b) { return a + b - 2 * a * b / 255; }

static void blend_flat(int (*f)(int, int), int r, int g, int b, int w, int h)
{
	int i, n = preview_size(w, h);
	for (i = 0; i < n; i++) {
		jint p = prev.px[i];
		prev.px[i] = argb(A(p), f(R(p), r), f(G(p), g), f(B(p), b));
	}
}

JNIEXPORT void JNI(setOverlayRGB)(JNIEnv *env, jclass cls, jint r, jint g, jint b, jint w, jint h) { blend_flat(blend_overlay, r, g, b, w, h); }

JNIEXPORT void JNI(setScreenRGB)(JNIEnv *env, jclass cls, jint r, jint g, jint b, jint w, jint h) { blend_flat(blend_screen, r, g, b, w, h); }

JNIEXPORT void JNI(setExclusionIndex)(JNIEnv *env, jclass cls, jint r, jint g, jint b, jint w, jint h) { blend_flat(blend_exclusion, r, g, b, w, h); }

/*
 * Curves: points holds the curve's points as x, y pairs (x rising from 0 to 255), joined by
 * straight lines (curveType is not used); channel 0 takes it on red, green and blue, 1 to 3 on that channel alone.
 */
JNIEXPORT void JNI(setCurvesIndexRGBIndex)(JNIEnv *env, jclass cls, jint channel, jintArray points, jint w, jint h, jboolean curveType)
{
	int count = (*env)->GetArrayLength(env, points), lut[256], i, j, n = preview_size(w, h);
	jint *pt = (*env)->GetIntArrayElements(env, points, NULL);
	for (i = 0, j = 0; i < 256; i++) {
		while (j + 3 < count && pt[j + 2] < i) j += 2;
		lut[i] = pt[j + 2] == pt[j] ? pt[j + 1] : clamp255(mixf(pt[j + 1], pt[j + 3], (float) (i - pt[j]) / (pt[j + 2] - pt[j])));
	}
	(*env)->ReleaseIntArrayElements(env, points, pt, JNI_ABORT);
	for (i = 0; i < n; i++) {
		jint p = prev.px[i];
		int r = R(p), g = G(p), b = B(p);
		if (channel == 0 || channel == 1) r = lut[r];
		if (channel == 0 || channel == 2) g = lut[g];
		if (channel == 0 || channel == 3) b = lut[b];
		prev.px[i] = argb(A(p), r, g, b);
	}
}

/* Temperature warms (more red, less blue) or cools; 0 leaves the picture as it is. */
JNIEXPORT void JNI(setWhiteBalanceAllIndex)(JNIEnv *env, jclass cls, jfloat temperature, jint w, jint h)
{
	int i, n = preview_size(w, h);
	for (i = 0; i < n; i++) {
		jint p = prev.px[i];
		prev.px[i] = argb(A(p), R(p) + temperature, G(p), B(p) - temperature);
	}
}

/* Tint moves the picture towards magenta (above 0) or green (below). */
JNIEXPORT void JNI(setTintAllIndex)(JNIEnv *env, jclass cls, jfloat tint, jint w, jint h)
{
	int i, n = preview_size(w, h);
	for (i = 0; i < n; i++) {
		jint p = prev.px[i];
		prev.px[i] = argb(A(p), R(p) + tint / 2, G(p) - tint, B(p) + tint / 2);
	}
}

/*
 * frame is the full-size border picture: an opaque band around a clear hole. It becomes the
 * original with that border over it; with gray, the original turns gray where the band is.
 */
JNIEXPORT void JNI(setBorderToPicture)(JNIEnv *env, jclass cls, jboolean toGray, jobject frame)
{
	Img f = { NULL, 0, 0 };
	int i, n;

	read_bitmap(env, frame, &f);
	n = orig.px && f.w == orig.w && f.h == orig.h ? f.w * f.h : 0;
	for (i = 0; i < n; i++) {
		jint o = orig.px[i] | 0xff000000;
		f.px[i] = mix(o, toGray ? gray(o) : (f.px[i] | 0xff000000), A(f.px[i]) / 255.0f);
	}
	write_bitmap(env, frame, &f, f.w, f.h);
	img_free(&f);
}
