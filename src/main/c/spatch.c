/*
 * SPatch: the native side of com.telriro.sdk.patch.Patcher.patch(old, new, patch).
 * Rebuilds the new file from the old one and a BSDIFF40 patch:
 *   32-byte header "BSDIFF40", control length, diff length, new size (8-byte offsets each),
 *   then three bzip2 streams: control triples (add count, copy count, old seek), diff bytes, extra bytes.
 * Returns 0 on success; 1 I/O error, 2 bad header, 3 corrupt or truncated data, 4 out of memory.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Reads a whole file into memory, or returns NULL. */
static unsigned char *read_all(const char *path, long *len)
{
	FILE *f = fopen(path, "rb");
	unsigned char *buf = NULL;
	if (f && fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
			&& (buf = malloc(*len + 1)) && fread(buf, 1, *len, f) != (size_t) *len) {
		free(buf);
		buf = NULL;
	}
	if (f)
		fclose(f);
	return buf;
}

/* An offset: 8 bytes little-endian magnitude, the top bit of the last byte is the sign. */
static long long offset_at(const unsigned char *p)
{
	long long v = p[7] & 0x7f;
	for (int i = 6; i >= 0; i--)
		v = (v << 8) | p[i];
	return (p[7] & 0x80) ? -v : v;
}

/* Takes exactly n bytes out of a bzip2 stream; 0 on success. *end is set once the stream has ended. */
static int take(bz_stream *s, int *end, unsigned char *out, long long n)
{
	s->next_out = (char *) out;
	while (n > 0) {
		unsigned int chunk = n > (1 << 30) ? (1 << 30) : (unsigned int) n, before;
		s->avail_out = chunk;
		while (s->avail_out > 0) {
			if (*end)
				return -1;
			before = s->avail_out;
			int r = BZ2_bzDecompress(s);
			*end = r == BZ_STREAM_END;
			if ((r != BZ_OK && !*end) || (r == BZ_OK && s->avail_out == before))
				return -1;
		}
		n -= chunk;
	}
	return 0;
}

static int apply(const char *old_path, const char *new_path, const char *patch_path)
{
	long plen, olen;
	unsigned char *patch = read_all(patch_path, &plen), *old = NULL, *out = NULL, ctl[24];
	bz_stream s[3];
	int open = 0, ended[3] = { 0, 0, 0 }, rc = 1;
	long long clen, dlen, nlen, opos = 0, npos = 0;

	if (!patch || !(old = read_all(old_path, &olen)))
		goto done;
	rc = 2;
	if (plen < 32 || memcmp(patch, "BSDIFF40", 8) != 0)
		goto done;
	clen = offset_at(patch + 8);
	dlen = offset_at(patch + 16);
	nlen = offset_at(patch + 24);
	if (clen < 0 || dlen < 0 || nlen < 0 || clen > plen - 32 || dlen > plen - 32 - clen)
		goto done;
	rc = 4;
	if ((unsigned long long) nlen >= SIZE_MAX || !(out = malloc(nlen + 1)))
		goto done;
	rc = 3;
	long long start[3] = { 32, 32 + clen, 32 + clen + dlen }, end[3] = { 32 + clen, 32 + clen + dlen, plen };
	for (; open < 3; open++) {
		memset(&s[open], 0, sizeof s[open]);
		s[open].next_in = (char *) patch + start[open];
		s[open].avail_in = (unsigned int) (end[open] - start[open]);
		if (BZ2_bzDecompressInit(&s[open], 0, 0) != BZ_OK)
			goto done;
	}
	while (npos < nlen) {
		if (take(&s[0], &ended[0], ctl, 24) != 0)
			goto done;
		long long add = offset_at(ctl), copy = offset_at(ctl + 8), seek = offset_at(ctl + 16);
		if (add < 0 || copy < 0 || add > nlen - npos || copy > nlen - npos - add || take(&s[1], &ended[1], out + npos, add) != 0)
			goto done;
		for (long long i = 0; i < add; i++)
			if (opos + i >= 0 && opos + i < olen)
				out[npos + i] += old[opos + i];
		npos += add;
		opos += add;
		if (take(&s[2], &ended[2], out + npos, copy) != 0)
			goto done;
		npos += copy;
		opos += seek;
	}
	/* Each stream must end here, which also checks its CRCs. */
	for (int i = 0; i < 3; i++)
		if (!ended[i] && (take(&s[i], &ended[i], ctl, 1) == 0 || !ended[i]))
			goto done;
	FILE *f = fopen(new_path, "wb");
	rc = !f || fwrite(out, 1, nlen, f) != (size_t) nlen;
	if (f && fclose(f) != 0)
		rc = 1;
done:
	while (open > 0)
		BZ2_bzDecompressEnd(&s[--open]);
	free(patch);
	free(old);
	free(out);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_telriro_sdk_patch_Patcher_patch(JNIEnv *env, jclass cls, jstring old_apk_path,
		jstring new_apk_path, jstring patch_path)
{
	if (!old_apk_path || !new_apk_path || !patch_path)
		return 1;
	const char *o = (*env)->GetStringUTFChars(env, old_apk_path, NULL);
	const char *n = (*env)->GetStringUTFChars(env, new_apk_path, NULL);
	const char *p = (*env)->GetStringUTFChars(env, patch_path, NULL);
	int rc = (o && n && p) ? apply(o, n, p) : 4;
	if (o)
		(*env)->ReleaseStringUTFChars(env, old_apk_path, o);
	if (n)
		(*env)->ReleaseStringUTFChars(env, new_apk_path, n);
	if (p)
		(*env)->ReleaseStringUTFChars(env, patch_path, p);
	return rc;
}
