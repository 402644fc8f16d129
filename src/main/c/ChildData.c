/*
 * Native side of com.zaltarex.growup.util.ChildData.
 *
 * Height and weight by age for boys and girls, 0 to 18 years (ages past 216 months use the
 * 18-year row). The medians are the Chinese 0-18 year growth standard (2009); the spread is kept
 * as an LMS triple per age point (Box-Cox power L, median M, coefficient of variation S), and
 * the three values are interpolated linearly between the points:
 *   value(z)   = M * (1 + L*S*z)^(1/L)
 *   z(value)   = ((value/M)^L - 1) / (L*S)
 * with z the standard normal deviate of the percentile.
 */
#include <jni.h>
#include <math.h>

#define TYPE_HEIGHT 2
#define TYPE_WEIGHT 3
#define POINTS 27

typedef struct {
	double month, l, m, s;
} Lms;

/* height in cm, L = 1 (normal) */
static const Lms boyHeight[POINTS] = {
	{0, 1, 50.4, 0.036}, {2, 1, 58.7, 0.036}, {4, 1, 64.6, 0.035}, {6, 1, 68.4, 0.035},
	{9, 1, 72.6, 0.035}, {12, 1, 76.5, 0.036}, {15, 1, 79.8, 0.037}, {18, 1, 82.7, 0.038},
	{21, 1, 85.6, 0.038}, {24, 1, 88.5, 0.039}, {30, 1, 93.3, 0.039}, {36, 1, 96.8, 0.040},
	{48, 1, 104.1, 0.041}, {60, 1, 111.3, 0.042}, {72, 1, 117.7, 0.043}, {84, 1, 124.0, 0.044},
	{96, 1, 130.0, 0.045}, {108, 1, 135.4, 0.046}, {120, 1, 140.2, 0.047}, {132, 1, 145.3, 0.048},
	{144, 1, 151.9, 0.050}, {156, 1, 159.5, 0.050}, {168, 1, 165.9, 0.046}, {180, 1, 169.8, 0.040},
	{192, 1, 171.6, 0.037}, {204, 1, 172.3, 0.036}, {216, 1, 172.7, 0.035}
};

static const Lms girlHeight[POINTS] = {
	{0, 1, 49.7, 0.036}, {2, 1, 57.4, 0.036}, {4, 1, 63.1, 0.035}, {6, 1, 66.8, 0.035},
	{9, 1, 71.0, 0.035}, {12, 1, 75.0, 0.036}, {15, 1, 78.5, 0.037}, {18, 1, 81.5, 0.038},
	{21, 1, 84.4, 0.038}, {24, 1, 87.2, 0.039}, {30, 1, 92.1, 0.039}, {36, 1, 95.6, 0.040},
	{48, 1, 103.1, 0.041}, {60, 1, 110.2, 0.042}, {72, 1, 116.6, 0.043}, {84, 1, 122.5, 0.044},
	{96, 1, 128.5, 0.045}, {108, 1, 134.1, 0.046}, {120, 1, 140.1, 0.048}, {132, 1, 146.6, 0.050},
	{144, 1, 152.4, 0.046}, {156, 1, 156.3, 0.040}, {168, 1, 158.6, 0.037}, {180, 1, 159.8, 0.036},
	{192, 1, 160.1, 0.035}, {204, 1, 160.3, 0.035}, {216, 1, 160.6, 0.035}
};

/* weight in kg, skewed to the right (L < 0) */
static const Lms boyWeight[POINTS] = {
	{0, -0.5, 3.32, 0.120}, {2, -0.5, 5.68, 0.120}, {4, -0.5, 7.45, 0.115}, {6, -0.5, 8.41, 0.110},
	{9, -0.5, 9.33, 0.110}, {12, -0.5, 10.05, 0.110}, {15, -0.5, 10.68, 0.110}, {18, -0.5, 11.29, 0.110},
	{21, -0.5, 11.93, 0.110}, {24, -0.5, 12.54, 0.110}, {30, -0.5, 13.64, 0.110}, {36, -0.5, 14.65, 0.115},
	{48, -0.5, 16.64, 0.120}, {60, -0.5, 18.98, 0.130}, {72, -0.5, 21.26, 0.140}, {84, -0.5, 24.06, 0.155},
	{96, -0.5, 27.33, 0.170}, {108, -0.5, 30.46, 0.180}, {120, -0.5, 33.74, 0.190}, {132, -0.5, 37.69, 0.190},
	{144, -0.5, 42.49, 0.190}, {156, -0.5, 48.08, 0.185}, {168, -0.5, 53.37, 0.175}, {180, -0.5, 57.08, 0.170},
	{192, -0.5, 59.35, 0.165}, {204, -0.5, 60.68, 0.160}, {216, -0.5, 61.40, 0.160}
};

static const Lms girlWeight[POINTS] = {
	{0, -0.5, 3.21, 0.120}, {2, -0.5, 5.21, 0.120}, {4, -0.5, 6.83, 0.115}, {6, -0.5, 7.77, 0.110},
	{9, -0.5, 8.69, 0.110}, {12, -0.5, 9.40, 0.110}, {15, -0.5, 10.02, 0.110}, {18, -0.5, 10.65, 0.110},
	{21, -0.5, 11.30, 0.110}, {24, -0.5, 11.92, 0.110}, {30, -0.5, 13.05, 0.110}, {36, -0.5, 14.13, 0.115},
	{48, -0.5, 16.17, 0.120}, {60, -0.5, 18.26, 0.130}, {72, -0.5, 20.37, 0.140}, {84, -0.5, 22.64, 0.150},
	{96, -0.5, 25.25, 0.160}, {108, -0.5, 28.19, 0.170}, {120, -0.5, 31.76, 0.180}, {132, -0.5, 36.10, 0.180},
	{144, -0.5, 40.77, 0.170}, {156, -0.5, 44.79, 0.160}, {168, -0.5, 47.83, 0.150}, {180, -0.5, 49.82, 0.145},
	{192, -0.5, 50.81, 0.140}, {204, -0.5, 51.20, 0.140}, {216, -0.5, 51.41, 0.140}
};

/* The LMS triple at an age in months; 0 when sex or type is unknown. */
static int lmsAt(double month, int sex, int type, Lms *out) {
	const Lms *t;
	int i;
	double f;
	if (type == TYPE_HEIGHT) {
		t = sex == 0 ? boyHeight : girlHeight;
	} else if (type == TYPE_WEIGHT) {
		t = sex == 0 ? boyWeight : girlWeight;
	} else {
		return 0;
	}
	if (isnan(month)) {
		return 0;
	}
	if (month <= t[0].month) {
		*out = t[0];
		return 1;
	}
	if (month >= t[POINTS - 1].month) {
		*out = t[POINTS - 1];
		return 1;
	}
	for (i = 1; month > t[i].month; i++)
		;
	f = (month - t[i - 1].month) / (t[i].month - t[i - 1].month);
	out->month = month;
	out->l = t[i - 1].l + f * (t[i].l - t[i - 1].l);
	out->m = t[i - 1].m + f * (t[i].m - t[i - 1].m);
	out->s = t[i - 1].s + f * (t[i].s - t[i - 1].s);
	return 1;
}

static double normalCdf(double z) {
	return 0.5 * erfc(-z / sqrt(2.0));
}

/* z with normalCdf(z) == p, by bisection; p must lie in (0, 1). */
static double normalQuantile(double p) {
	double lo = -10, hi = 10, mid = 0;
	int i;
	for (i = 0; i < 100; i++) {
		mid = (lo + hi) / 2;
		if (normalCdf(mid) < p) {
			lo = mid;
		} else {
			hi = mid;
		}
	}
	return mid;
}

/* value (cm or kg) at the percentile scale (0..1) */
JNIEXPORT jdouble JNICALL Java_com_zaltarex_growup_util_ChildData_getChildDataByScale(JNIEnv *env, jclass clazz,
		jdouble age, jdouble scale, jint sex, jint type) {
	Lms p;
	double z;
	if (!lmsAt(age, sex, type, &p) || !(scale > 0 && scale < 1)) {
		return NAN;
	}
	z = normalQuantile(scale);
	if (p.l == 0) {
		return p.m * exp(p.s * z);
	}
	return p.m * pow(1 + p.l * p.s * z, 1 / p.l);
}

/* percentile (0..1) of a measured value (cm or kg) */
JNIEXPORT jdouble JNICALL Java_com_zaltarex_growup_util_ChildData_getChildScaleByData(JNIEnv *env, jclass clazz,
		jdouble age, jdouble value, jint sex, jint type) {
	Lms p;
	double z;
	if (!lmsAt(age, sex, type, &p) || isnan(value)) {
		return NAN;
	}
	if (value <= 0) {
		return 0;
	}
	if (p.l == 0) {
		z = log(value / p.m) / p.s;
	} else {
		z = (pow(value / p.m, p.l) - 1) / (p.l * p.s);
	}
	return normalCdf(z);
}

/*
 * Adult height from the parents' heights (cm), the mid-parental formula used in China:
 * boy = (father + mother) * 1.08 / 2, girl = (father * 0.923 + mother) / 2.
 */
JNIEXPORT jdouble JNICALL Java_com_zaltarex_growup_util_ChildData_getFutureHeight(JNIEnv *env, jclass clazz,
		jdouble fatherHeight, jdouble motherHeight, jint sex) {
	if (sex == 0) {
		return (fatherHeight + motherHeight) * 1.08 / 2;
	}
	return (fatherHeight * 0.923 + motherHeight) / 2;
}
