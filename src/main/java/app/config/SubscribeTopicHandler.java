package app.config;

import android.text.TextUtils;

import com.evsavex.goodcomlib.utils.StringUtil;

import f6.m_2;
import f6.n_2;

import app.dispatch.Dispatcher;
import app.core.DeviceIdentity;
import app.core.MainApplication;
import app.download2.TimerCallback;
import app.download2.TimerManager;
import app.download3.FileChecksumTask;
import app.model.KeyValuePair;
import app.model.PrintConfig2;
import app.model.PrintJob;
import app.task.NamedSession;
import app.text.TextBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttService;

public class SubscribeTopicHandler implements TimerCallback, Dispatcher, f6.i_2, f6.c_2 {
    public static volatile SubscribeTopicHandler instance;
    public e6.f_2 mqttClient;
    public Map<Integer, NamedSession> pendingRequests = new HashMap<>();
    public List<Integer> pendingIds = new ArrayList<>();
    public List<Long> recentIds = new ArrayList<>();
    public int messageIdCounter = 0;
    public int sendTimerId;
    public boolean connected;
    public int taskId;
    public final List<PrintJob> queuedMessages = new ArrayList<PrintJob>();
    public String topic;
    public int resendTimerId;
    public int taskType;
    public boolean cleanSession = true;

    public SubscribeTopicHandler(String topic) {
        this.topic = topic;
    }

    @Override
    public boolean onEvent(int type, int priority, int status, Object payload) {
        if (type != 517)
            return false;
        if (payload != null) {
            PrintJob printJob = (PrintJob) payload;
            synchronized (queuedMessages) {
                queuedMessages.add(printJob);
            }
            sendTimerId = TimerManager.getInstance().sendDelayed(sendTimerId, taskId, 50);
        }
        return true;
    }

    @Override
    public void onDispatch(int arg1, int arg2, Object obj) {
        taskId = arg1;
        taskType = arg2;
        cleanSession = true;
        connected = false;
        connected = false;
        if (mqttClient == null) {
            String gotId = MainApplication.getFileSettings().getClientId();
            if (TextUtils.isEmpty(gotId)) {
                gotId = MainApplication.getFileSettings().getDeviceId();
                if (TextUtils.isEmpty(gotId))
                    gotId = DeviceIdentity.customImei;
                gotId = TextBuilder.concat("AllaZa_", gotId);
            }
            String serverUrl = MainApplication.getFileSettings().getSetting(7);
            if (TextUtils.isEmpty(serverUrl))
                serverUrl = "www.broker.example";
            mqttClient = new e6.f_2(TimerManager.getInstance().context, "tcp://www.broker.example:50610", StringUtil.urlEncode(gotId), serverUrl);
            mqttClient.o = this;
        }
        f6.k_2 options = new f6.k_2();
        options.e=false;
        options.c=true;
        options.a="MQTT_USERNAME";
        options.b="MQTT_PASSWORD".toCharArray();
        try {
            if (mqttClient != null) {
                mqttClient.c(options, null, this);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onTimeout(int arg1) {
        TimerManager timerManager;
        int timer;
        int id;
        long delay;
        if (arg1 == sendTimerId) {
            sendTimerId = 0;
            if (connected) {
                PrintJob job;
                queuedMessages.size();
                if (queuedMessages.size() > 0) {
                    job = null;
                    try {
                        synchronized (queuedMessages) {
                            job = queuedMessages.get(0);
                            queuedMessages.remove(job);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else {
                    job = null;
                }
                if (job != null) {
                    String payload = job.note;
                    String topicName = job.title;
                    try {
                        n_2 mqttMessage = new n_2();
                        mqttMessage.k(payload.getBytes());
                        if (mqttClient != null) {
                            mqttClient.f(topicName, mqttMessage);
                            e6.f_2 mqttAndroidClient = this.mqttClient;
                            MqttService mqttService = mqttAndroidClient.d;
                            if (mqttAndroidClient.e != null) {
                                if (mqttService != null) {
                                    e6.h_2 connection = mqttService.h.get(mqttAndroidClient.e);

                                    if (connection != null) {
                                        f6.h_2 connectionHandle = connection.i;
                                        if (connectionHandle != null){
                                            connectionHandle.f();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        KeyValuePair pair = new KeyValuePair();
                        pair.kind = topicName;
                        TimerManager.getInstance().sendMessage(520, 0, 0, pair);
                        String message = e.getMessage();
                    }
                }
                if (queuedMessages.size() > 0) {
                    timerManager = TimerManager.getInstance();
                    timer = this.sendTimerId;
                    id = this.taskId;
                    delay = 50;
                    this.sendTimerId = timerManager.sendDelayed(timer, id, delay);
                    return;
                }
                return;
            }
            timerManager = TimerManager.getInstance();
            timer = this.sendTimerId;
            id = this.taskId;
            delay = 2000;
            this.sendTimerId = timerManager.sendDelayed(timer, id, delay);
        } else if (this.resendTimerId == arg1) {
            this.resendTimerId = 0;
            boolean foundRequest = false;
            if (this.pendingIds != null) {
                if (this.pendingIds.size() > 0) {
                    int pendingIndex = (Integer) this.pendingIds.get(0);
                    NamedSession session = this.pendingRequests.get(pendingIndex);
                    if (session == null || session.execute(new FileChecksumTask(session.password, 1))) {
                        this.pendingIds.remove(0);
                    }
                    if (this.pendingIds.size() > 0)
                        foundRequest = true;
                }
                if (foundRequest)
                    this.resendTimerId = TimerManager.getInstance().sendDelayed(this.resendTimerId, this.taskId, (long) 1000);
            }
        }
    }

    @Override
    public void reportStatus() {
        TimerManager.getInstance().sendMessage(519, taskId, EventLogger.getInstance().status, null);
    }

    @Override
    public boolean tryCancel(int arg1) {
        TimerManager.getInstance().cancelPending(resendTimerId);
        resendTimerId = 0;
        TimerManager.getInstance().cancelId(taskId, taskType, cleanSession);
        disconnect();
        if (pendingRequests != null && pendingRequests.size() > 0) {
            // Sessions are keyed by message id, not by position
            for (NamedSession session : new ArrayList<>(pendingRequests.values())) {
                if (session != null) {
                    session.cancel();
                }
            }
            pendingRequests.clear();
        }
        if (pendingIds != null)
            pendingIds.clear();
        if (recentIds != null)
            recentIds.clear();
        recentIds = null;
        pendingRequests = null;
        pendingIds = null;
        queuedMessages.clear();
        TimerManager.getInstance().cancelPending(sendTimerId);
        sendTimerId = 0;
        instance = null;
        taskId = 0;
        return true;
    }

    @Override
    public String getName() {
        return "SubscribeTopicHandler";
    }

    @Override
    public int getId() {
        return taskId;
    }

    @Override
    public void onCancel(int arg1, Object obj) {

    }

    // Connection completed: on reconnect report the result, on first connect (re)subscribe
    @Override
    public void g(boolean result, String status) {
        if (result) {
            if (cleanSession)
                TimerManager.getInstance().cancelTask(taskId);
            TimerManager.getInstance().sendMessage(518, taskId, 0, 1);
        } else {
            String oldTopic = MainApplication.getFileSettings().getSetting(8);

            if (!TextUtils.isEmpty(oldTopic) && !connected) {
                String[] content = {oldTopic};
                try {
                    if (mqttClient != null) mqttClient.s(content);
                } catch (Exception e) {
                    String eMsg = e.getMessage();
                }
            }

            String[] topics = {topic};
            try {
                int[] qos = {1};
                if (mqttClient != null) {
                    mqttClient.q(topics, qos, null, new SubscribeActionListener(this));
                }
            } catch (Exception e) {
                String eMsg = e.getMessage();
            }
            cleanSession = false;
        }
    }

    // Connection lost
    @Override
    public void j(Throwable cause) {
        String message;
        if (cause != null) {
            message = cause.getMessage();
        }
        cleanSession = true;
        connected = false;
        TimerManager.getInstance().sendMessage(518, taskId, 0, 0);
    }

    // Message arrived on a subscribed topic
    @Override
    public void a(String topic, n_2 message) {
        String payload = new String(message.c);
        if (!TextUtils.isEmpty(payload)) {
            NamedSession session = new NamedSession(this.messageIdCounter, this);
            session.name = topic;
            session.password = payload;
            pendingRequests.put(this.messageIdCounter, session);
            if (!session.execute(new FileChecksumTask(session.password, 1))) {
                pendingIds.add(this.messageIdCounter);
                resendTimerId = TimerManager.getInstance().sendDelayed(resendTimerId, taskId, 1000);
            }
            this.messageIdCounter = ++this.messageIdCounter & 0xffffff;
        }

        TimerManager.getInstance().sendMessage(519, taskId, EventLogger.getInstance().status, null);
    }

    // Delivery of a published message completed
    @Override
    public void n(f6.e_2 deliveryToken) {
        try {
            n_2 options = deliveryToken.a();
            String content = new String(options.c);
        } catch (m_2 ex) {
            String exMessage = ex.getMessage();
        }
    }

    // Connect succeeded: enable the offline message buffer
    @Override
    public void m(f6.g_2 asyncActionToken) {
        f6.b_2 bufferOptions = new f6.b_2();
        bufferOptions.b = true;
        bufferOptions.a = 100;
        bufferOptions.c = false;
        bufferOptions.d = false;
        e6.f_2 client = mqttClient;
        if (client != null) {
            MqttService mqttService = client.d;
            e6.h_2 connection = mqttService.h.get(client.e);
            if (connection != null) {
                connection.u = bufferOptions;
                f6.h_2 asyncClient = connection.i;
                if (asyncClient != null) {
                    asyncClient.g.q = new g6.g_2(bufferOptions);
                }
            }
        }
    }

    // Connect failed
    @Override
    public void o(f6.g_2 asyncActionToken, Throwable exception) {
        if (exception != null) {
            exception.getMessage();
        }
        cleanSession = true;
        disconnect();
        TimerManager.getInstance().cancelTask(taskId);
        TimerManager.getInstance().sendMessage(518, taskId, 0, 0);
    }

    @Override
    public void dispatch(int instanceId, boolean ok, int totalTasks, Object payload, String error) {
        if (this.pendingRequests == null) {
            return;
        }
        NamedSession session = pendingRequests.get(instanceId);
        if (session == null) {
            return;
        }
        this.pendingRequests.remove(instanceId);
        if (ok && payload != null) {
            long itemId = ((PrintConfig2) payload).timestamp;
            // Skip messages whose id was seen among the last few
            boolean isNew = true;
            if (itemId != 0 && this.recentIds != null) {
                int size = this.recentIds.size();
                for (int i = 0; i < size; i++) {
                    if (this.recentIds.get(i) == itemId) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    if (size > 5) {
                        this.recentIds.remove(0);
                    }
                    this.recentIds.add(itemId);
                }
            }
            if (!isNew) {
                return;
            }
            KeyValuePair kv = new KeyValuePair();
            kv.kind = session.name;
            kv.payload = payload;
            TimerManager.getInstance().sendMessage(521, 0, 0, kv);
            session.cancel();
        }
    }

    public final void disconnect() {
        if (mqttClient != null) {
            try {
                String[] content = {topic};
                try {
                    mqttClient.s(content);
                } catch (Exception e) {
                    String eMsg = e.getMessage();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            try {
                if (mqttClient != null) {
                    e6.f_2 client = mqttClient;
                    String result = client.p(new e6.k_2(client, null, null));
                    MqttService mqttService = client.d;
                    e6.h_2 connection = mqttService.h.get(client.e);
                    if (connection != null) {
                        connection.c(null, result);
                    }
                    mqttService.h.remove(client.e);
                    mqttService.stopSelf();
                    client.close();
                    client.o = null;
                }
            } catch (Exception e) {
                e.getMessage();
            }
            mqttClient = null;
        }
    }

}
