/*
 * Singleton that sends web API calls through Volley and shapes the replies into a JSONObject or an
 * ErrorMessage. Asynchronous calls go to a queue that delivers on the main thread. Blocking calls
 * go to a second queue that delivers inline on the network thread and completes a RequestFuture
 * the caller waits on. Requests are tagged "tag:requestTag", and cancelRequest matches that tag on
 * both queues. Storing and resending failed requests runs on one single-thread executor. Rows are
 * written there, and the next answered request starts a pass that resends them in order.
 */
package br.com.wellaren.cluberlibrary.prestador.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import br.com.wellaren.cluberlibrary.prestador.db.AppRoomDatabase;
import br.com.wellaren.cluberlibrary.prestador.db.dao.WebApiRequestDao;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbWebApiRequest;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;

/**
 * Todas as chamadas à web API passam por aqui.
 * - GET e DELETE levam os parâmetros na query string (codificados); os demais métodos, como
 *   parâmetros de formulário. Parâmetros com valor null não são enviados.
 * - A resposta 2xx chega como JSONObject (corpo vazio = objeto vazio); erro vira ErrorMessage.
 * - Cada requisição leva a tag da tela e o nome da requisição; cancelRequest(tag, nomes...)
 *   cancela as pendentes, e o callback delas não é chamado.
 * - Com retry, uma requisição que não teve resposta (sem conexão) é guardada na tabela
 *   WebApiRequest e reenviada quando uma próxima requisição tiver resposta.
 */
public class VolleyController {

    private static final String TAG = VolleyController.class.getSimpleName();

    /**
     * Timeout of the single attempt each request gets. Blocking waits allow twice this, 60 s.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Created lazily by getInstance from the application context.
     */
    private static VolleyController mInstance;

    private final Context mContext;
    /** Entrega as respostas na main thread. */
    private final RequestQueue mRequestQueue;
    /** Entrega as respostas na própria thread de rede: usada pelas requisições síncronas. */
    private final RequestQueue mSynchronousQueue;
    /** Acesso ao banco e reenvio da fila, fora da main thread. */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Starts true, so the first answered request checks the table for leftover rows. It is cleared
     * while a resend pass is scheduled, and set again when a row is inserted or a pass stops on a
     * request without response. It is volatile because the main thread, network threads and the
     * executor all use it.
     */
    private volatile boolean mVerificarFila = true;

    private VolleyController(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
        // Built by hand with no cache, four network threads and a delivery executor that runs each
        // result immediately on the network thread. Blocking callers are therefore released
        // without posting to the main looper.
        mSynchronousQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4,
                new ExecutorDelivery(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        command.run();
                    }
                }));
        // A hand-built RequestQueue must be started explicitly, unlike the one from
        // Volley.newRequestQueue.
        mSynchronousQueue.start();
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Only the first caller's
     * context is used, reduced to the application context.
     */
    public static synchronized VolleyController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyController(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Defaults: authenticate on, retry and cache off.
     */
    public void makeRequest(int method, String url, Map<String, String> params, VolleyCallback callback, String tag, String requestTag) {
        makeRequest(method, url, params, callback, tag, requestTag, true, false, false);
    }

    /**
     * @param authenticate guardado com a requisição na fila (esta versão não tem credenciais a enviar)
     * @param retry        sem resposta, guarda a requisição na fila para reenvio
     * @param cache        deixa o Volley guardar a resposta no cache (só nas assíncronas)
     */
    public void makeRequest(int method, String url, final Map<String, String> params, final VolleyCallback callback,
                            String tag, String requestTag, final boolean authenticate, final boolean retry, boolean cache) {
        // The combined tag is what cancelRequest matches. For example, tag "tela" and requestTag
        // "GEOCODE_API" give "tela:GEOCODE_API".
        final String chave = chave(tag, requestTag);
        final WebApiRequest request = new WebApiRequest(method, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A success shows the web API is reachable, so resending stored requests is
                // scheduled before the callback runs.
                reenviarFila();
                try {
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    // A JSONException thrown by the callback is logged and turned into onError
                    // with code 200 and the raw body in obj.
                    LogUtil.e(TAG, chave + ": " + e.getMessage());
                    callback.onError(new ErrorMessage(200, null, response.toString()));
                }
            }
        }, null);
        // Assigned after construction because the listener refers to request itself, which cannot
        // be referenced in the constructor arguments.
        request.mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only failures without a network response, such as no connection or a timeout,
                // are stored. HTTP error replies are not. The callback gets onError in both cases.
                if (retry && error.networkResponse == null) {
                    enfileirar(request, chave, authenticate);
                }
                callback.onError(toErrorMessage(error));
            }
        };
        // Caching is opt-in per request; the Volley request caches by default.
        request.setShouldCache(cache);
        request.setTag(chave);
        mRequestQueue.add(request);
    }

    /**
     * Returns callbackParams to the callback. This overload never stores failed requests and never
     * caches.
     */
    public void makeRequest(int method, String url, Map<String, String> params, final VolleyCallbackParams callback,
                            final Map<String, Object> callbackParams, String tag, String requestTag) {
        final String chave = chave(tag, requestTag);
        WebApiRequest request = new WebApiRequest(method, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                reenviarFila();
                try {
                    callback.onSuccess(response, callbackParams);
                } catch (JSONException e) {
                    LogUtil.e(TAG, chave + ": " + e.getMessage());
                    callback.onError(new ErrorMessage(200, null, response.toString()), callbackParams);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(toErrorMessage(error), callbackParams);
            }
        });
        request.setShouldCache(false);
        request.setTag(chave);
        mRequestQueue.add(request);
    }

    /**
     * Bloqueia até a resposta: não chamar na main thread. Devolve null em caso de erro ou se a
     * requisição for cancelada.
     */
    public JSONObject synchronousRequest(int method, String url, Map<String, String> params, String tag, String requestTag) {
        return synchronousRequest(method, url, params, tag, requestTag, true, false, false);
    }

    public JSONObject synchronousRequest(int method, String url, Map<String, String> params, String tag, String requestTag,
                                         boolean authenticate, boolean retry, boolean cache) {
        try {
            JSONObject result = enviarSincrono(method, url, params, chave(tag, requestTag));
            // Only a successful blocking call schedules a resend pass.
            reenviarFila();
            return result;
        } catch (VolleyError error) {
            LogUtil.d(TAG, chave(tag, requestTag) + ": " + toErrorMessage(error));
            // Stored without listeners. The row is built only from method, original URL and
            // params.
            if (retry && error.networkResponse == null) {
                enfileirar(new WebApiRequest(method, url, params, null, null), chave(tag, requestTag), authenticate);
            }
            // HTTP errors, no response and cancellation all end as null here; the detail goes only
            // to the debug log.
            return null;
        }
    }

    public void cancelRequest(String tag, String... requestTags) {
        // Each name is matched separately against "tag:name". With no names given, nothing is
        // cancelled. Rows resent from the table carry a null tag and never match.
        for (String requestTag : requestTags) {
            final String chave = chave(tag, requestTag);
            RequestQueue.RequestFilter filter = new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return chave.equals(request.getTag());
                }
            };
            // Both queues are filtered, so a blocked enviarSincrono is released as well through
            // WebApiRequest.cancel.
            mRequestQueue.cancelAll(filter);
            mSynchronousQueue.cancelAll(filter);
        }
    }

    /**
     * A null tag becomes the text "null" by concatenation; for example, chave(null, "X") is
     * "null:X".
     */
    private static String chave(String tag, String requestTag) {
        return tag + ":" + requestTag;
    }

    private JSONObject enviarSincrono(int method, String url, Map<String, String> params, String chave) throws VolleyError {
        // The future acts as both listeners. Keeping it in mFuture lets cancel() complete it at
        // once.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        WebApiRequest request = new WebApiRequest(method, url, params, future, future);
        request.mFuture = future;
        request.setTag(chave);
        future.setRequest(request);
        mSynchronousQueue.add(request);
        try {
            // An outer bound of twice the single-attempt timeout, because the request itself has
            // no retries.
            return future.get(TIMEOUT_MS * 2, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Cancellation completes the future with an error, which arrives here wrapped. A
            // cancelled request returns null instead of throwing.
            if (request.isCanceled()) {
                return null;
            }
            // Unwraps the VolleyError so callers can read networkResponse. Any other cause is
            // wrapped in a VolleyError without a response.
            throw e.getCause() instanceof VolleyError ? (VolleyError) e.getCause() : new VolleyError(e.getCause());
        } catch (Exception e) {
            // On timeout or interruption the request is cancelled. The failure is reported without
            // a networkResponse, which the retry logic treats as "no response".
            request.cancel();
            throw new VolleyError(e);
        }
    }

    /**
     * Without a response the result is code 0, with null message and obj.
     */
    private static ErrorMessage toErrorMessage(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            return new ErrorMessage(0, null, null);
        }
        // Decodes with the charset from the headers, or UTF-8 when none is given. Null data
        // becomes an empty body.
        String body = new String(response.data != null ? response.data : new byte[0],
                Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        String message = null;
        try {
            // message stays null when the key is missing or JSON null, and also when the body is
            // empty, an array or not JSON.
            JSONObject json = new JSONObject(body);
            if (!json.isNull("Message")) {
                message = json.getString("Message");
            }
        } catch (JSONException e) {
            // corpo que não é JSON: fica só em obj
        }
        return new ErrorMessage(response.statusCode, message, body);
    }

    // ********** Fila de reenvio (tabela WebApiRequest)

    private void enfileirar(final WebApiRequest request, final String chave, final boolean authenticate) {
        // Once the executor is shut down, the request is not stored.
        if (mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DbWebApiRequest item = new DbWebApiRequest();
                item.method = request.getMethod();
                item.url = request.mUrlOriginal;
                // Params are stored as a JSON object string and rebuilt by paramsFromJson. mParams
                // already has null keys and values removed.
                item.params = request.mParams == null ? null : new JSONObject(request.mParams).toString();
                // Stored for reference only; the resend pass sends without a tag.
                item.tag = chave;
                item.authenticate = authenticate;
                item.retry = true;
                AppRoomDatabase.getDatabase(mContext).webApiRequestDao().insert(item);
                // Set after the insert, so the pass scheduled by the next answered request sees
                // this row.
                mVerificarFila = true;
            }
        });
    }

    /** Com a web API respondendo, reenvia o que ficou na fila; para no primeiro sem resposta. */
    private void reenviarFila() {
        // uma resposta atrasada pode chegar a uma instância já trocada (outro contexto), com o executor parado
        if (!mVerificarFila || mExecutor.isShutdown()) {
            return;
        }
        // Cleared before scheduling, so later responses skip scheduling until a row is added or a
        // pass stops early.
        mVerificarFila = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                WebApiRequestDao dao = AppRoomDatabase.getDatabase(mContext).webApiRequestDao();
                // Rows are resent one at a time on the executor thread, in the order getAll
                // returns them. The thread blocks on each until it is answered.
                for (DbWebApiRequest item : dao.getAll()) {
                    // An HTTP error reply counts as delivered, so the row is deleted whatever the
                    // status code.
                    try {
                        // sem tag: o reenvio não é cancelado pelas telas
                        enviarSincrono(item.method, item.url, paramsFromJson(item.params), null);
                    } catch (VolleyError error) {
                        // No response again: the pass stops and keeps this row and the rest, and
                        // the flag is set again for the next answered request.
                        if (error.networkResponse == null) {
                            mVerificarFila = true;
                            return;
                        }
                    }
                    dao.delete(item);
                }
            }
        });
    }

    /**
     * Null or unreadable JSON yields an empty map, so the request is resent without params instead
     * of being left in the table.
     */
    private static Map<String, String> paramsFromJson(String json) {
        Map<String, String> params = new HashMap<>();
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString returns each stored value in its string form.
                    params.put(key, obj.getString(key));
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return params;
    }

    /** Requisição cuja resposta é um JSONObject. */
    private static class WebApiRequest extends Request<JSONObject> {

        /**
         * URL without the query string. Rows stored from it get their query rebuilt by buildUrl
         * when resent.
         */
        private final String mUrlOriginal;
        /**
         * Copy without null keys or values, or null when no params were given.
         */
        private final Map<String, String> mParams;
        private final Response.Listener<JSONObject> mListener;
        /**
         * Not final, because makeRequest assigns it after construction.
         */
        private Response.ErrorListener mErrorListener;
        /**
         * Set only for blocking requests, so cancel() can complete the waiting future.
         */
        private RequestFuture<JSONObject> mFuture;

        WebApiRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // buildUrl runs before super, so the query string is part of the URL Volley sends.
            // Volley gets no error listener because deliverError is overridden to call
            // mErrorListener.
            super(method, buildUrl(method, url, params), null);
            mUrlOriginal = url;
            mParams = semNulos(params);
            mListener = listener;
            mErrorListener = errorListener;
            // One attempt per request: TIMEOUT_MS, zero retries, backoff multiplier 1.
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        }

        private static boolean naQueryString(int method) {
            return method == Method.GET || method == Method.DELETE;
        }

        /**
         * Example: GET to ".../Api?x=1" with {"id": "1 2"} gives ".../Api?x=1&id=1+2". Entries
         * with a null key or value are skipped.
         */
        static String buildUrl(int method, String url, Map<String, String> params) {
            if (!naQueryString(method) || params == null) {
                return url;
            }
            StringBuilder sb = new StringBuilder(url);
            char separador = url.contains("?") ? '&' : '?';
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    sb.append(separador)
                            .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    separador = '&';
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required of every Java platform, so this branch does not run.
                throw new RuntimeException(e);
            }
            return sb.toString();
        }

        private static Map<String, String> semNulos(Map<String, String> params) {
            if (params == null) {
                return null;
            }
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
            return map;
        }

        @Override
        protected Map<String, String> getParams() {
            // Form parameters are sent only for methods that buildUrl leaves untouched, so
            // parameters are never sent twice.
            return naQueryString(getMethod()) ? null : mParams;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // A blank body becomes an empty object. A body that is not a JSON object becomes a
                // ParseError that keeps networkResponse, so the failure is not stored for retry.
                String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                JSONObject json = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                // parseCacheHeaders supplies the entry Volley stores when caching is on.
                return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(response));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            mListener.onResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            mErrorListener.onErrorResponse(error);
        }

        /** Cancelada, a requisição síncrona devolve logo, em vez de esperar o tempo esgotar. */
        @Override
        public void cancel() {
            // Completing the future with an error wakes the blocked get at once. enviarSincrono
            // then sees isCanceled and returns null.
            super.cancel();
            if (mFuture != null) {
                mFuture.onErrorResponse(new VolleyError("cancelada"));
            }
        }
    }
}
