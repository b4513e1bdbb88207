/*
 * GATE_Database: the local store behind DatabaseMarshall (JNI).
 *
 * A table is registered under a file name; its records live in name.dat (name.idx is kept beside it).
 * Each line of name.dat holds one record: its fields in hex, separated by spaces, every byte XORed
 * with the installation key. The first line is the word "GATE" stored the same way, so a table reads
 * back only with the key it was written with. Records are kept in memory and the file is written
 * anew on every change, so nothing is lost at close.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "DatabaseMarshall.h"

#define MAGIC "GATE"

typedef struct {
    int in_use;
    char *name;        /* file name without extension */
    int width;         /* fields in a record */
    int key_field;     /* the first indexed field */
    char *key;         /* the installation key ("" = stored plainly) */
    int count, cap;
    char ***records;
} Table;

static Table *tables;
static int n_tables;

static Table *table(int reg)
{
    if (reg < 0 || reg >= n_tables || !tables[reg].in_use)
        return NULL;
    return &tables[reg];
}

static char *path(Table *t, const char *ext)
{
    char *p = malloc(strlen(t->name) + strlen(ext) + 1);
    strcpy(p, t->name);
    strcat(p, ext);
    return p;
}

static void free_record(Table *t, char **rec)
{
    for (int f = 0; f < t->width; f++)
        free(rec[f]);
    free(rec);
}

static void clear_records(Table *t)
{
    for (int i = 0; i < t->count; i++)
        free_record(t, t->records[i]);
    free(t->records);
    t->records = NULL;
    t->count = t->cap = 0;
}

static void add_record(Table *t, char **rec)
{
    if (t->count == t->cap) {
        t->cap = t->cap ? 2 * t->cap : 16;
        t->records = realloc(t->records, t->cap * sizeof(char **));
    }
    t->records[t->count++] = rec;
}

/* --- scrambled hex fields --- */

static void put_field(FILE *f, const char *key, const char *s)
{
    size_t klen = strlen(key);
    for (size_t i = 0; s[i]; i++) {
        unsigned char b = (unsigned char) s[i];
        if (klen)
            b ^= (unsigned char) key[i % klen];
        fprintf(f, "%02x", b);
    }
}

static int hexval(char c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    return -1;
}

/* decodes n hex characters at s; NULL if they are not the bytes of a text */
static char *get_field(const char *key, const char *s, size_t n)
{
    size_t klen = strlen(key);
    if (n % 2)
        return NULL;
    char *out = malloc(n / 2 + 1);
    for (size_t i = 0; i < n / 2; i++) {
        int hi = hexval(s[2 * i]), lo = hexval(s[2 * i + 1]);
        unsigned char b = (unsigned char) (hi * 16 + lo);
        if (klen)
            b ^= (unsigned char) key[i % klen];
        if (hi < 0 || lo < 0 || b == 0) {
            free(out);
            return NULL;
        }
        out[i] = (char) b;
    }
    out[n / 2] = 0;
    return out;
}

static int save(Table *t)
{
    char *p = path(t, ".dat");
    FILE *f = fopen(p, "w");
    free(p);
    if (!f)
        return 0;
    put_field(f, t->key, MAGIC);
    fputc('\n', f);
    for (int i = 0; i < t->count; i++) {
        for (int fld = 0; fld < t->width; fld++) {
            if (fld)
                fputc(' ', f);
            put_field(f, t->key, t->records[i][fld]);
        }
        fputc('\n', f);
    }
    return fclose(f) == 0;
}

/* splits one line into a record of the table's width; NULL if it was not written with this key */
static char **parse(Table *t, char *line)
{
    char **rec = calloc(t->width, sizeof(char *));
    char *s = line;
    for (int fld = 0; fld < t->width; fld++) {
        size_t n = 0;
        if (s) {
            n = strcspn(s, " ");
            rec[fld] = get_field(t->key, s, n);
            s = s[n] == ' ' ? s + n + 1 : NULL;
        }
        else
            rec[fld] = strdup("");
        if (!rec[fld]) {
            for (int i = 0; i < fld; i++)
                free(rec[i]);
            free(rec);
            return NULL;
        }
    }
    return rec;
}

static int load(Table *t, int create)
{
    char *dat = path(t, ".dat");
    FILE *f = fopen(dat, "r");
    if (!f) {
        char *idx = path(t, ".idx");
        FILE *a = create ? fopen(dat, "a") : NULL, *b = create ? fopen(idx, "a") : NULL;
        free(dat);
        free(idx);
        if (a) fclose(a);
        if (b) fclose(b);
        return a && b;
    }
    free(dat);
    char *line = NULL;
    size_t size = 0;
    ssize_t len;
    int ok = 1, first = 1;
    while ((len = getline(&line, &size, f)) > 0) {
        if (line[len - 1] == '\n')
            line[--len] = 0;
        if (first) {
            char *magic = get_field(t->key, line, len);
            ok = magic && strcmp(magic, MAGIC) == 0;
            free(magic);
            first = 0;
            if (!ok)
                break;
            continue;
        }
        char **rec = parse(t, line);
        if (!rec) {
            ok = 0;
            break;
        }
        add_record(t, rec);
    }
    free(line);
    fclose(f);
    if (!ok)
        clear_records(t);
    return ok;
}

/* --- Java values --- */

static char *utf(JNIEnv *env, jstring s)
{
    if (!s)
        return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static char **to_record(JNIEnv *env, Table *t, jobjectArray arr)
{
    char **rec = calloc(t->width, sizeof(char *));
    jsize n = arr ? (*env)->GetArrayLength(env, arr) : 0;
    for (int f = 0; f < t->width; f++) {
        jstring s = f < n ? (jstring) (*env)->GetObjectArrayElement(env, arr, f) : NULL;
        rec[f] = utf(env, s);
        if (s)
            (*env)->DeleteLocalRef(env, s);
    }
    return rec;
}

static jobjectArray to_java(JNIEnv *env, Table *t, char **rec)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jobjectArray arr = (*env)->NewObjectArray(env, t->width, string, NULL);
    for (int f = 0; f < t->width; f++) {
        jstring s = (*env)->NewStringUTF(env, rec[f]);
        (*env)->SetObjectArrayElement(env, arr, f, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return arr;
}

static int find_key(Table *t, const char *value)
{
    for (int i = 0; i < t->count; i++)
        if (strcmp(t->records[i][t->key_field], value) == 0)
            return i;
    return -1;
}

/* --- the natives of DatabaseMarshall --- */

JNIEXPORT jint JNICALL Java_DatabaseMarshall_register(JNIEnv *env, jclass cls, jstring filename)
{
    int reg = 0;
    while (reg < n_tables && tables[reg].in_use)
        reg++;
    if (reg == n_tables)
        tables = realloc(tables, ++n_tables * sizeof(Table));
    memset(&tables[reg], 0, sizeof(Table));
    tables[reg].in_use = 1;
    tables[reg].name = utf(env, filename);
    tables[reg].key = strdup("");
    return reg;
}

JNIEXPORT jboolean JNICALL Java_DatabaseMarshall_unregister(JNIEnv *env, jclass cls, jint reg)
{
    Table *t = table(reg);
    if (!t)
        return JNI_FALSE;
    clear_records(t);
    free(t->name);
    free(t->key);
    t->in_use = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_DatabaseMarshall_define(JNIEnv *env, jclass cls, jint reg,
                                                        jbooleanArray indexed, jobjectArray names)
{
    Table *t = table(reg);
    if (!t || !names || t->count)
        return JNI_FALSE;
    t->width = (*env)->GetArrayLength(env, names);
    t->key_field = 0;
    jsize n = indexed ? (*env)->GetArrayLength(env, indexed) : 0;
    jboolean *ix = n ? (*env)->GetBooleanArrayElements(env, indexed, NULL) : NULL;
    for (int f = 0; f < n && f < t->width; f++)
        if (ix[f]) {
            t->key_field = f;
            break;
        }
    if (ix)
        (*env)->ReleaseBooleanArrayElements(env, indexed, ix, JNI_ABORT);
    return t->width > 0;
}

JNIEXPORT jboolean JNICALL Java_DatabaseMarshall_open(JNIEnv *env, jclass cls, jint reg, jstring key,
                                                      jboolean create)
{
    Table *t = table(reg);
    if (!t || !t->width)
        return JNI_FALSE;
    clear_records(t);
    free(t->key);
    t->key = utf(env, key);
    return load(t, create) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_DatabaseMarshall_close(JNIEnv *env, jclass cls, jint reg)
{
    Table *t = table(reg);
    if (!t)
        return JNI_FALSE;
    clear_records(t);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_DatabaseMarshall_write(JNIEnv *env, jclass cls, jint reg, jobjectArray record)
{
    Table *t = table(reg);
    if (!t || !t->width)
        return -1;
    add_record(t, to_record(env, t, record));
    save(t);
    return t->count - 1;
}

JNIEXPORT jobjectArray JNICALL Java_DatabaseMarshall_getRecord__II(JNIEnv *env, jclass cls, jint reg, jint pos)
{
    Table *t = table(reg);
    if (!t || pos < 0 || pos >= t->count)
        return NULL;
    return to_java(env, t, t->records[pos]);
}

JNIEXPORT jobjectArray JNICALL Java_DatabaseMarshall_getRecord__ILjava_lang_String_2(JNIEnv *env, jclass cls,
                                                                                     jint reg, jstring value)
{
    Table *t = table(reg);
    if (!t)
        return NULL;
    char *v = utf(env, value);
    int pos = find_key(t, v);
    free(v);
    return pos < 0 ? NULL : to_java(env, t, t->records[pos]);
}

JNIEXPORT jint JNICALL Java_DatabaseMarshall_getPos(JNIEnv *env, jclass cls, jint reg, jstring value)
{
    Table *t = table(reg);
    if (!t)
        return -1;
    char *v = utf(env, value);
    int pos = find_key(t, v);
    free(v);
    return pos;
}

JNIEXPORT jintArray JNICALL Java_DatabaseMarshall_find(JNIEnv *env, jclass cls, jint reg,
                                                       jbooleanArray like, jobjectArray search)
{
    Table *t = table(reg);
    int n = 0;
    jint *found = NULL;
    if (t && t->count) {
        char **s = to_record(env, t, search);
        jsize nlike = like ? (*env)->GetArrayLength(env, like) : 0;
        jboolean *lk = nlike ? (*env)->GetBooleanArrayElements(env, like, NULL) : NULL;
        found = malloc(t->count * sizeof(jint));
        for (int i = 0; i < t->count; i++) {
            int match = 1;
            for (int f = 0; f < t->width && match; f++) {
                if (!*s[f])
                    continue;
                if (f < nlike && lk[f])
                    match = strstr(t->records[i][f], s[f]) != NULL;
                else
                    match = strcmp(t->records[i][f], s[f]) == 0;
            }
            if (match)
                found[n++] = i;
        }
        if (lk)
            (*env)->ReleaseBooleanArrayElements(env, like, lk, JNI_ABORT);
        free_record(t, s);
    }
    jintArray result = (*env)->NewIntArray(env, n);
    if (n)
        (*env)->SetIntArrayRegion(env, result, 0, n, found);
    free(found);
    return result;
}

JNIEXPORT jboolean JNICALL Java_DatabaseMarshall_updateRecord(JNIEnv *env, jclass cls, jint reg, jint pos,
                                                              jobjectArray record)
{
    Table *t = table(reg);
    if (!t || pos < 0 || pos >= t->count)
        return JNI_FALSE;
    free_record(t, t->records[pos]);
    t->records[pos] = to_record(env, t, record);
    return save(t) ? JNI_TRUE : JNI_FALSE;
}
