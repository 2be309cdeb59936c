package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.Map;

/**
 * EventBus 消息: flag1 为事件名, flage2 为数字参数
 */
public class EventBusMessage {
    public String flag1;
    public int flage2;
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
        public static EventBusMessage factory(String flag1) {
            EventBusMessage message = new EventBusMessage();
            message.flag1 = flag1;
            return message;
        }

        public static EventBusMessage factory(String flag1, int flage2) {
            EventBusMessage message = factory(flag1);
            message.flage2 = flage2;
            return message;
        }
    }
}
