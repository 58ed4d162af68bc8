/*
 * Empty event class carrying no data, so only its type can tell it apart.
 */
package com.dranetor.app.event;

public class SubscribeEvent {
}
