// Stand-in for the Mob SMSSDK (not served by any registry): the handler of SMSSDK's events.
package cn.smssdk;

public class EventHandler {
    public void beforeEvent(int event, Object data) {
    }

    public void afterEvent(int event, int result, Object data) {
    }
}
