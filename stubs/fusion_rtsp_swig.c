/*
 * Stand-in for the native Fusion_Rtsp_Swig library, whose source is not in this project. It gives
 * every native of Fusion_Rtsp_SwigJNI over JNI and hands the RTSP work to GStreamer's RTSP server
 * library (libgstrtspserver-1.0).
 */
#include <jni.h>
#include <gst/rtsp-server/rtsp-server.h>

#define J(name) JNICALL Java_ipc_sven_rtsp_Fusion_1Rtsp_1SwigJNI_##name
#define CFG(name) J(Rtsp_1Server_1Configuration_1Primitive_1##name)

static JavaVM *jvm;
static jclass jni_class;
static jmethodID authenticate_id, translate_id;
static GMutex self_lock;
static GstRTSPToken *token;

typedef struct {
  char *service, *cert_file_str, *key_file_str;
  jlong session_cleanup_period;
  jint server_backlog, max_threads;
  jlong max_sessions, rtp_port_range_min, rtp_port_range_max;
} Config;

/* The native auth: a reference count, since a running server holds it too, and the Java object. */
typedef struct {
  gint refs;
  jobject self;
  jboolean weak;
} Auth;

typedef struct {
  GstRTSPServer *server;
  GMainContext *context;
  GSource *source;
  GThread *thread;
  gint stop;
} Server;

static void detach(gpointer e) {
  (*jvm)->DetachCurrentThread(jvm);
}

static GPrivate attached = G_PRIVATE_INIT(detach);

/* The JNI environment of this thread; a library thread is attached until it ends. */
static JNIEnv *env(void) {
  JNIEnv *e;
  if ((*jvm)->GetEnv(jvm, (void **)&e, JNI_VERSION_1_8) != JNI_OK) {
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&e, NULL);
    g_private_set(&attached, e);
  }
  return e;
}

static char *utf(JNIEnv *e, jstring s) {
  if (!s) return NULL;
  const char *c = (*e)->GetStringUTFChars(e, s, NULL);
  char *copy = g_strdup(c);
  (*e)->ReleaseStringUTFChars(e, s, c);
  return copy;
}

static jstring jstr(JNIEnv *e, const char *s) {
  return s ? (*e)->NewStringUTF(e, s) : NULL;
}

static void set_self(JNIEnv *e, Auth *a, jobject self, jboolean weak) {
  g_mutex_lock(&self_lock);
  if (a->self) a->weak ? (*e)->DeleteWeakGlobalRef(e, a->self) : (*e)->DeleteGlobalRef(e, a->self);
  a->weak = weak;
  a->self = !self ? NULL : weak ? (*e)->NewWeakGlobalRef(e, self) : (*e)->NewGlobalRef(e, self);
  g_mutex_unlock(&self_lock);
}

static void auth_unref(gpointer p) {
  Auth *a = p;
  if (a && g_atomic_int_dec_and_test(&a->refs)) {
    set_self(env(), a, NULL, JNI_FALSE);
    g_free(a);
  }
}

/* Makes the object hold a reference to the native auth until it is finalized. */
static void hold(gpointer object, Auth *a) {
  if (a) g_atomic_int_inc(&a->refs);
  g_object_set_data_full(object, "auth", a, auth_unref);
}

/* Starts a JNI call from any thread and returns the Java auth object that the object holds, NULL when it is gone. */
static jobject call_start(JNIEnv *e, gpointer object) {
  Auth *a = g_object_get_data(object, "auth");
  (*e)->PushLocalFrame(e, 8);
  g_mutex_lock(&self_lock);
  jobject self = a && a->self ? (*e)->NewLocalRef(e, a->self) : NULL;
  g_mutex_unlock(&self_lock);
  return self;
}

/* Ends the call; a Java exception is printed and counts as a failure. */
static gboolean call_end(JNIEnv *e) {
  jboolean failed = (*e)->ExceptionCheck(e);
  if (failed) (*e)->ExceptionDescribe(e);
  (*e)->PopLocalFrame(e, NULL);
  return !failed;
}

/* A GstRTSPAuth that asks the Java auth through SwigDirector_Fusion_Auth_Base_authenticate. */
typedef GstRTSPAuth FusionAuth;
typedef GstRTSPAuthClass FusionAuthClass;
G_DEFINE_TYPE(FusionAuth, fusion_auth, GST_TYPE_RTSP_AUTH)

static gboolean fusion_auth_authenticate(GstRTSPAuth *auth, GstRTSPContext *ctx) {
  gchar *header = NULL, *url = gst_rtsp_url_get_request_uri(ctx->uri), *plain = NULL, **cred;
  gsize len = 0;
  gst_rtsp_message_get_header(ctx->request, GST_RTSP_HDR_AUTHORIZATION, &header, 0);
  gboolean basic = header && g_ascii_strncasecmp(header, "Basic ", 6) == 0;
  if (basic) plain = (gchar *)g_base64_decode(header + 6, &len);
  plain = g_realloc(plain, len + 1);
  plain[len] = 0;
  cred = g_strsplit(plain, ":", 2);
  JNIEnv *e = env();
  jobject java = call_start(e, auth);
  jboolean ok = (*e)->CallStaticBooleanMethod(e, jni_class, authenticate_id, java, jstr(e, url),
      jstr(e, basic ? "Basic" : ""), jstr(e, cred[0] ? cred[0] : ""), jstr(e, cred[0] && cred[1] ? cred[1] : ""));
  ok = call_end(e) && ok;
  if (ok) ctx->token = token;
  g_strfreev(cred);
  g_free(plain);
  g_free(url);
  return ok;
}

static void fusion_auth_init(FusionAuth *self) {
}

static void fusion_auth_class_init(FusionAuthClass *klass) {
  klass->authenticate = fusion_auth_authenticate;
}

/* A URI factory that streams the URI that SwigDirector_Fusion_Auth_Base_translate returns. */
typedef GstRTSPMediaFactoryURI FusionFactory;
typedef GstRTSPMediaFactoryURIClass FusionFactoryClass;
G_DEFINE_TYPE(FusionFactory, fusion_factory, GST_TYPE_RTSP_MEDIA_FACTORY_URI)

static GstElement *fusion_factory_create_element(GstRTSPMediaFactory *factory, const GstRTSPUrl *url) {
  static GMutex lock;
  gchar *full = gst_rtsp_url_get_request_uri(url);
  JNIEnv *e = env();
  jobject java = call_start(e, factory);
  jstring result = (*e)->CallStaticObjectMethod(e, jni_class, translate_id, java, jstr(e, full), jstr(e, url->abspath));
  gchar *uri = utf(e, result);
  GstElement *element = NULL;
  if (call_end(e) && uri && *uri) {
    g_mutex_lock(&lock);
    gst_rtsp_media_factory_uri_set_uri(GST_RTSP_MEDIA_FACTORY_URI(factory), uri);
    element = GST_RTSP_MEDIA_FACTORY_CLASS(fusion_factory_parent_class)->create_element(factory, url);
    g_mutex_unlock(&lock);
  }
  g_free(uri);
  g_free(full);
  return element;
}

static void fusion_factory_init(FusionFactory *self) {
}

static void fusion_factory_class_init(FusionFactoryClass *klass) {
  GST_RTSP_MEDIA_FACTORY_CLASS(klass)->create_element = fusion_factory_create_element;
}

/* Mount points that mount their one factory at each request path that matches none yet. */
typedef GstRTSPMountPoints FusionMounts;
typedef GstRTSPMountPointsClass FusionMountsClass;
G_DEFINE_TYPE(FusionMounts, fusion_mounts, GST_TYPE_RTSP_MOUNT_POINTS)

static gchar *fusion_mounts_make_path(GstRTSPMountPoints *mounts, const GstRTSPUrl *url) {
  gchar *path = GST_RTSP_MOUNT_POINTS_CLASS(fusion_mounts_parent_class)->make_path(mounts, url);
  GstRTSPMediaFactory *found = path ? gst_rtsp_mount_points_match(mounts, path, NULL) : NULL;
  if (found) g_object_unref(found);
  else if (path) gst_rtsp_mount_points_add_factory(mounts, path, g_object_ref(g_object_get_data(G_OBJECT(mounts), "factory")));
  return path;
}

static void fusion_mounts_init(FusionMounts *self) {
}

static void fusion_mounts_class_init(FusionMountsClass *klass) {
  klass->make_path = fusion_mounts_make_path;
}

JNIEXPORT void J(swig_1module_1init)(JNIEnv *e, jclass c) {
  (*e)->GetJavaVM(e, &jvm);
  jni_class = (*e)->NewGlobalRef(e, c);
  authenticate_id = (*e)->GetStaticMethodID(e, c, "SwigDirector_Fusion_Auth_Base_authenticate",
      "(Lipc/sven/rtsp/Fusion_Auth_Base;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z");
  translate_id = (*e)->GetStaticMethodID(e, c, "SwigDirector_Fusion_Auth_Base_translate",
      "(Lipc/sven/rtsp/Fusion_Auth_Base;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
  gst_init(NULL, NULL);
  token = gst_rtsp_token_new(GST_RTSP_TOKEN_MEDIA_FACTORY_ROLE, G_TYPE_STRING, "user", NULL);
}

JNIEXPORT jlong J(new_1Rtsp_1Server_1Configuration_1Primitive)(JNIEnv *e, jclass c) {
  return (jlong)g_new0(Config, 1);
}

JNIEXPORT void J(delete_1Rtsp_1Server_1Configuration_1Primitive)(JNIEnv *e, jclass c, jlong p) {
  Config *config = (Config *)p;
  g_free(config->service);
  g_free(config->cert_file_str);
  g_free(config->key_file_str);
  g_free(config);
}

#define FIELD(type, field, name) \
  JNIEXPORT void CFG(name##_1set)(JNIEnv *e, jclass c, jlong p, jobject o, type value) { \
    ((Config *)p)->field = value; } \
  JNIEXPORT type CFG(name##_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { \
    return ((Config *)p)->field; }
#define STRING_FIELD(field, name) \
  JNIEXPORT void CFG(name##_1set)(JNIEnv *e, jclass c, jlong p, jobject o, jstring value) { \
    g_free(((Config *)p)->field); \
    ((Config *)p)->field = utf(e, value); } \
  JNIEXPORT jstring CFG(name##_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { \
    return jstr(e, ((Config *)p)->field); }

STRING_FIELD(service, service)
STRING_FIELD(cert_file_str, cert_1file_1str)
STRING_FIELD(key_file_str, key_1file_1str)
FIELD(jlong, session_cleanup_period, session_1cleanup_1period)
FIELD(jint, server_backlog, server_1backlog)
FIELD(jint, max_threads, max_1threads)
FIELD(jlong, max_sessions, max_1sessions)
FIELD(jlong, rtp_port_range_min, rtp_1port_1range_1min)
FIELD(jlong, rtp_port_range_max, rtp_1port_1range_1max)

JNIEXPORT jlong J(new_1Fusion_1Auth_1Base)(JNIEnv *e, jclass c) {
  Auth *auth = g_new0(Auth, 1);
  auth->refs = 1;
  return (jlong)auth;
}

JNIEXPORT void J(delete_1Fusion_1Auth_1Base)(JNIEnv *e, jclass c, jlong p) {
  auth_unref((Auth *)p);
}

JNIEXPORT jboolean J(Fusion_1Auth_1Base_1authenticate)(JNIEnv *e, jclass c, jlong p, jobject o,
    jstring url, jstring auth_type, jstring username, jstring password) {
  return JNI_TRUE;
}

JNIEXPORT jstring J(Fusion_1Auth_1Base_1translate)(JNIEnv *e, jclass c, jlong p, jobject o, jstring url, jstring pub_url) {
  return (*e)->NewStringUTF(e, "");
}

JNIEXPORT void J(Fusion_1Auth_1Base_1director_1connect)(JNIEnv *e, jclass c, jobject o, jlong p,
    jboolean mem_owner, jboolean weak_global) {
  set_self(e, (Auth *)p, o, weak_global || !mem_owner);
}

/* Taking ownership makes the native reference to the Java object weak, releasing makes it strong. */
JNIEXPORT void J(Fusion_1Auth_1Base_1change_1ownership)(JNIEnv *e, jclass c, jobject o, jlong p, jboolean take_or_release) {
  if (p) set_self(e, (Auth *)p, o, take_or_release);
}

static gboolean cleanup(gpointer sessions) {
  gst_rtsp_session_pool_cleanup(sessions);
  return G_SOURCE_CONTINUE;
}

static GstRTSPFilterResult drop(gpointer owner, gpointer item, gpointer data) {
  return GST_RTSP_FILTER_REMOVE;
}

static gpointer run(gpointer p) {
  Server *s = p;
  g_main_context_push_thread_default(s->context);
  while (!g_atomic_int_get(&s->stop)) g_main_context_iteration(s->context, TRUE);
  g_main_context_pop_thread_default(s->context);
  return NULL;
}

JNIEXPORT jlong J(new_1Fusion_1Rtsp_1Server)(JNIEnv *e, jclass c, jlong a, jobject ao, jlong p, jobject po) {
  static Config unset;
  Config *config = p ? (Config *)p : &unset;
  Server *s = g_new0(Server, 1);
  GError *error = NULL;
  GstRTSPAuth *auth = g_object_new(fusion_auth_get_type(), NULL);
  GstRTSPMediaFactory *factory = g_object_new(fusion_factory_get_type(), NULL);
  GstRTSPMountPoints *mounts = g_object_new(fusion_mounts_get_type(), NULL);
  GstRTSPThreadPool *threads;
  GstRTSPSessionPool *sessions;
  hold(auth, (Auth *)a);
  hold(factory, (Auth *)a);
  g_object_set_data_full(G_OBJECT(mounts), "factory", factory, g_object_unref);
  gst_rtsp_media_factory_add_role(factory, "user", GST_RTSP_PERM_MEDIA_FACTORY_ACCESS,
      G_TYPE_BOOLEAN, TRUE, GST_RTSP_PERM_MEDIA_FACTORY_CONSTRUCT, G_TYPE_BOOLEAN, TRUE, NULL);
  if (config->rtp_port_range_min && config->rtp_port_range_max) {
    GstRTSPAddressPool *ports = gst_rtsp_address_pool_new();
    gst_rtsp_address_pool_add_range(ports, GST_RTSP_ADDRESS_POOL_ANY_IPV4, GST_RTSP_ADDRESS_POOL_ANY_IPV4,
        config->rtp_port_range_min, config->rtp_port_range_max, 0);
    gst_rtsp_address_pool_add_range(ports, GST_RTSP_ADDRESS_POOL_ANY_IPV6, GST_RTSP_ADDRESS_POOL_ANY_IPV6,
        config->rtp_port_range_min, config->rtp_port_range_max, 0);
    gst_rtsp_media_factory_set_address_pool(factory, ports);
    g_object_unref(ports);
  }
  if (config->cert_file_str && config->key_file_str) {
    GTlsCertificate *cert = g_tls_certificate_new_from_files(config->cert_file_str, config->key_file_str, &error);
    gst_rtsp_auth_set_tls_certificate(auth, cert);
    g_clear_object(&cert);
  }
  s->server = gst_rtsp_server_new();
  s->context = g_main_context_new();
  gst_rtsp_server_set_auth(s->server, auth);
  gst_rtsp_server_set_mount_points(s->server, mounts);
  g_object_unref(auth);
  g_object_unref(mounts);
  if (config->service) gst_rtsp_server_set_service(s->server, config->service);
  if (config->server_backlog) gst_rtsp_server_set_backlog(s->server, config->server_backlog);
  threads = gst_rtsp_server_get_thread_pool(s->server);
  if (config->max_threads) gst_rtsp_thread_pool_set_max_threads(threads, config->max_threads);
  g_object_unref(threads);
  sessions = gst_rtsp_server_get_session_pool(s->server);
  if (config->max_sessions) gst_rtsp_session_pool_set_max_sessions(sessions, config->max_sessions);
  if (config->session_cleanup_period) {
    GSource *timer = g_timeout_source_new_seconds(config->session_cleanup_period);
    g_source_set_callback(timer, cleanup, g_object_ref(sessions), g_object_unref);
    g_source_attach(timer, s->context);
    g_source_unref(timer);
  }
  g_object_unref(sessions);
  if (!error) s->source = gst_rtsp_server_create_source(s->server, NULL, &error);
  if (error) {
    (*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/RuntimeException"), error->message);
    g_error_free(error);
    g_object_unref(s->server);
    g_main_context_unref(s->context);
    g_free(s);
    return 0;
  }
  g_source_attach(s->source, s->context);
  s->thread = g_thread_new("rtsp-server", run, s);
  return (jlong)s;
}

JNIEXPORT void J(delete_1Fusion_1Rtsp_1Server)(JNIEnv *e, jclass c, jlong p) {
  Server *s = (Server *)p;
  GstRTSPSessionPool *sessions = gst_rtsp_server_get_session_pool(s->server);
  g_atomic_int_set(&s->stop, 1);
  g_main_context_wakeup(s->context);
  g_thread_join(s->thread);
  g_source_destroy(s->source);
  g_source_unref(s->source);
  gst_rtsp_server_client_filter(s->server, (GstRTSPServerClientFilterFunc)drop, NULL);
  gst_rtsp_session_pool_filter(sessions, (GstRTSPSessionPoolFilterFunc)drop, NULL);
  g_object_unref(sessions);
  g_object_unref(s->server);
  g_main_context_unref(s->context);
  g_free(s);
}
