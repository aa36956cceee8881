/*
 * Event with an untyped Object payload and only the default constructor.
 */
package app.event;

public class ObjectEvent extends BaseEvent<Object> { }
