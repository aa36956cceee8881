package route;

/**
 * One route a routing.Router offers.
 */
public interface Route {
}
