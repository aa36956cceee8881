/*
 * Raw-typed BaseEvent subclass with no fields or constructors of its own.
 */
package app.event;

public class SignalEvent extends BaseEvent { }
