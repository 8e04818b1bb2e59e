/* Stand-in backend for tests and local runs: matches a call to its handler by method and path. */
package backend;

import backend.Http.Reply;
import backend.Http.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes by method and path; a path segment "{name}" binds a parameter and a final "**" matches any
 * rest. Routes marked with auth answer 401 without a valid session cookie. The first match wins.
 */
final class Router {

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/");
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(Request request) {
            if (!method.equals(request.method)) return false;
            String[] parts = request.path.substring(1).split("/");
            boolean rest = segments[segments.length - 1].equals("**");
            if (rest ? parts.length < segments.length : parts.length != segments.length) return false;
            request.params.clear();
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (segment.equals("**")) {
                    request.params.put("**", String.join("/", java.util.Arrays.copyOfRange(parts, i, parts.length)));
                    return true;
                } else if (segment.startsWith("{")) {
                    request.params.put(segment.substring(1, segment.length() - 1), parts[i]);
                } else if (!segment.equals(parts[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;

    Router(Store store) {
        this.store = store;
    }

    /** A route open to anyone. */
    void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    /** A route that needs the session cookie. */
    void auth(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    Reply dispatch(Request request) throws Exception {
        if (request.badBody) return Reply.error(400, "BAD_REQUEST");
        Integer failure = store.failures.remove(request.path);
        if (failure != null) return Reply.error(failure, "Bad Gateway");
        for (Route route : routes) {
            if (route.matches(request)) {
                request.user = store.sessionUser(request.sessionToken);
                if (route.auth && request.user == null) return Reply.unauthorized();
                return route.handler.handle(request);
            }
        }
        return Reply.notFound();
    }
}
