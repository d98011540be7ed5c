/*
 * Embedded HTTP server that lets a point-of-sale system drive this box through three endpoints:
 * adding minutes, stopping the room, and reporting room status. serve dispatches on the URI. The
 * two command endpoints parse a JSON body from POST or PUT, compare its deviceId with the device
 * serial from ApplicationUtils, and only on a match call the registered ControlListener. Each
 * handled request answers with a RainBowStatus serialized by Gson, whose status_code and msg carry
 * the outcome. setControlListener must be called before a command with a matching serial arrives,
 * because serve calls controlListener directly.
 */
package com.syvitro.playxpro.service;

import com.google.gson.Gson;
import com.syvitro.playxpro.object.rainbow.AdjustTimeRainBow;
import com.syvitro.playxpro.object.rainbow.PostDataRainBow;
import com.syvitro.playxpro.object.rainbow.RainBowStatus;
import com.syvitro.playxpro.server.NanoHTTPD;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.StringUtils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class WebServer extends NanoHTTPD {
    // where the RainBow POS reaches the box's room control
    public static final int PORT = 8686;

    public WebServer(int port) {
        super(port);
    }

    public WebServer(String hostname, int port) {
        super(hostname, port);
    }

    private Disposable currentWorker;
    ControlListener controlListener;

    /**
     * Callbacks into the rest of the app, invoked from inside serve with the raw minutes string or
     * the command code.
     */
    public static interface ControlListener {
        void adjustTime(String data);

        void cmdCodeListener(String data);
    }

    @Override
    public Response serve(IHTTPSession session) {
        DBLog.e("rainBow", session.getUri());
        Map<String, String> files = new HashMap<>();
        Method method = session.getMethod();
        RainBowStatus rainBowStatus = new RainBowStatus();
        // Only POST and PUT requests have their body parsed; other methods skip the command
        // handling entirely.
        boolean isInitBody = false;
        if (Method.PUT.equals(method) || Method.POST.equals(method)) {
            isInitBody = true;
        }
        switch (session.getUri()) {
            case "/api/karaoke/adjust_time":
                AdjustTimeRainBow adjustTimeRainBow;
                if (isInitBody) {
                    try {
                        DBLog.e("rainBow", " try serve");
                        // parseBody fills files, and the raw JSON is then read from its "postData"
                        // entry; any failure in parsing or lookup lands in the catch below.
                        session.parseBody(files);
                        DBLog.e("rainBow", " try serve" + files.get("postData"));
                        String postData = files.get("postData");
                        session.getParms();
                        adjustTimeRainBow = new Gson().fromJson(postData, AdjustTimeRainBow.class);
                        // A null body or a missing deviceId throws here, which the catch reports
                        // as 404 rather than 400.
                        if (adjustTimeRainBow.getDeviceId().equals(ApplicationUtils.getSerialNumber())) {
                            // An empty minutes value still answers 200, but only with a prompt
                            // message, and the listener is not called.
                            if (!StringUtils.isEmptyString(adjustTimeRainBow.getMinutes())) {
                                DBLog.e("rainBow", " try serve");
                                // The minutes are forwarded as the raw string; no numeric parsing
                                // happens in this class.
                                controlListener.adjustTime(adjustTimeRainBow.getMinutes());
                                rainBowStatus.setStatus_code("200");
                                rainBowStatus.setMsg("Tăng thêm " + adjustTimeRainBow.getMinutes() + " phút");
                            } else {
                                rainBowStatus.setStatus_code("200");
                                rainBowStatus.setMsg("Vui lòng nhập số phút");
                            }
                        } else {
                            rainBowStatus.setStatus_code("400");
                            rainBowStatus.setMsg("serial không đúng ");
                        }
                    } catch (Exception e) {
                        DBLog.e("rainbow", "IOException " + e.getMessage());
                        // Every exception, not only IO errors, is reported as 404 with a retry
                        // message.
                        rainBowStatus.setStatus_code("404");
                        rainBowStatus.setMsg("Vui lòng thử lại");
                    }

                    return new Response(new Gson().toJson(rainBowStatus));
                }
                // A GET or other non-body adjust_time request drops out of the switch to the
                // plain-text reply at the end.
                break;
            case "/api/karaoke/stop_rom":
                DBLog.e("rainBow", "serve");
                if (isInitBody) {
                    try {
                        DBLog.e("rainBow", " try serve");
                        session.parseBody(files);
                        DBLog.e("rainBow", " try serve" + files.get("postData"));
                        String postData = files.get("postData");
                        session.getParms();
                        PostDataRainBow data = new Gson().fromJson(postData, PostDataRainBow.class);
                        if (data.getDeviceId().equals(ApplicationUtils.getSerialNumber())) {
                            // Only command code "1" is accepted and forwarded as the literal "1";
                            // any other code gets 404 and no callback.
                            if (data.getCmdCode().equals("1")) {
                                DBLog.e("rainBow", " try serve");
                                controlListener.cmdCodeListener("1");
                                rainBowStatus.setStatus_code("200");
                                rainBowStatus.setMsg("Đã tạm dừng box: " + ApplicationUtils.getSerialNumber());
                            } else {
                                rainBowStatus.setStatus_code("404");
                                rainBowStatus.setMsg("Vui lòng nhập đúng lệnh");
                            }
                        } else {
                            rainBowStatus.setStatus_code("400");
                            rainBowStatus.setMsg("serial không đúng ");
                        }
                    } catch (Exception e) {
                        DBLog.e("rainbow", "IOException " + e.getMessage());
                        rainBowStatus.setStatus_code("404");
                        rainBowStatus.setMsg("Vui lòng thử lại");
                    }

                    return new Response(new Gson().toJson(rainBowStatus));
                }
                // Without a POST/PUT body, answers like the status request
            case "/api/karaoke/status_rom":
                // Status reports arrive as query parameters, which are only logged; this path
                // answers status 200 with no message.
                DBLog.e("rainBow", " try API_STATUS_ROM_RAINBOWserial_no: " + session.getParms().get("serial_no")
                        + "\nip_addess: " + session.getParms().get("ip_addess")
                        + "\nroom_status_code : " + session.getParms().get("room_status_code"));

                rainBowStatus.setStatus_code("200");
                return new Response(new Gson().toJson(rainBowStatus));
        }

        // Reached for unknown URIs and for adjust_time requests without a body.
        return new Response("Hello Word!");
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }
}
