/*
 * Event whose payload is a Boolean toggle state given at construction.
 */
package app.event;

public class ToggleEvent extends BaseEvent<Boolean> {

    public ToggleEvent(Boolean data) {
        super(data);
    }

}
