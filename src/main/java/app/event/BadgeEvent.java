/*
 * Integer-payload event with only the default constructor, so data is assigned directly.
 */
package app.event;

public class BadgeEvent extends BaseEvent<Integer> { }
