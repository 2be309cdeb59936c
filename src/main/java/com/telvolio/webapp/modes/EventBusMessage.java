/*
 * Envelope posted on EventBus: subscribers switch on event, read the int arg, and take a payload
 * from object, args or mapData depending on the event.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.Map;

/**
 * EventBus 消息: event 为事件名, arg 为数字参数
 */
public class EventBusMessage {
    public String event;
    public int arg;
    private Object object;
    private ArrayList<Object> args;
    private Map<String, Object> mapData;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public ArrayList<Object> getArgs() {
        return args;
    }

    public void setArgs(ArrayList<Object> args) {
        this.args = args;
    }

    public Map<String, Object> getMapData() {
        return mapData;
    }

    public void setMapData(Map<String, Object> mapData) {
        this.mapData = mapData;
    }

    public static class Factory {
        /**
         * Sets only the event; arg stays 0 and the payloads stay null until they are set.
         */
        public static EventBusMessage factory(String event) {
            EventBusMessage message = new EventBusMessage();
            message.event = event;
            return message;
        }

        /**
         * For example, factory("get_location", 5) with a callback object asks for location updates
         * every 5 seconds.
         */
        public static EventBusMessage factory(String event, int arg) {
            EventBusMessage message = factory(event);
            message.arg = arg;
            return message;
        }
    }
}
