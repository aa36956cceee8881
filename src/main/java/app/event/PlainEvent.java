/*
 * Empty class outside the BaseEvent hierarchy, with no payload or post methods.
 */
package app.event;

public class PlainEvent { }
