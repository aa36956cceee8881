/*
 * Contract for a node exposing its routes, parent router and target class.
 */
package routing;

import route.Route;

public interface Router {
 Route[] getRoutes();
 Router getParentRouter();
 Class<?> getTargetClass();
}
