package app.config;

import android.text.TextUtils;

import com.evsavex.goodcomlib.utils.StringUtil;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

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

public class SubscribeTopicHandler implements TimerCallback, Dispatcher, MqttCallbackExtended, IMqttActionListener {
    public static volatile SubscribeTopicHandler instance;
    public MqttAndroidClient mqttClient;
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
            mqttClient = new MqttAndroidClient(TimerManager.getInstance().context, "tcp://" + serverUrl + ":50610", StringUtil.urlEncode(gotId));
            mqttClient.setCallback(this);
        }
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(false);
        options.setAutomaticReconnect(true);
        options.setUserName("MQTT_USERNAME");
        options.setPassword("MQTT_PASSWORD".toCharArray());
        try {
            if (mqttClient != null) {
                mqttClient.connect(options, null, this);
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
                        MqttMessage mqttMessage = new MqttMessage();
                        mqttMessage.setPayload(payload.getBytes());
                        if (mqttClient != null) {
                            mqttClient.publish(topicName, mqttMessage);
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
    public void connectComplete(boolean result, String status) {
        if (result) {
            if (cleanSession)
                TimerManager.getInstance().cancelTask(taskId);
            TimerManager.getInstance().sendMessage(518, taskId, 0, 1);
        } else {
            String oldTopic = MainApplication.getFileSettings().getSetting(8);

            if (!TextUtils.isEmpty(oldTopic) && !connected) {
                String[] content = {oldTopic};
                try {
                    if (mqttClient != null) mqttClient.unsubscribe(content);
                } catch (Exception e) {
                    String eMsg = e.getMessage();
                }
            }

            String[] topics = {topic};
            try {
                int[] qos = {1};
                if (mqttClient != null) {
                    mqttClient.subscribe(topics, qos, null, new SubscribeActionListener(this));
                }
            } catch (Exception e) {
                String eMsg = e.getMessage();
            }
            cleanSession = false;
        }
    }

    // Connection lost
    @Override
    public void connectionLost(Throwable cause) {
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
    public void messageArrived(String topic, MqttMessage message) {
        String payload = new String(message.getPayload());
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
    public void deliveryComplete(IMqttDeliveryToken deliveryToken) {
        try {
            MqttMessage options = deliveryToken.getMessage();
            String content = options == null ? null : new String(options.getPayload());
        } catch (MqttException ex) {
            String exMessage = ex.getMessage();
        }
    }

    // Connect succeeded: enable the offline message buffer
    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        DisconnectedBufferOptions bufferOptions = new DisconnectedBufferOptions();
        bufferOptions.setBufferEnabled(true);
        bufferOptions.setBufferSize(100);
        bufferOptions.setPersistBuffer(false);
        bufferOptions.setDeleteOldestMessages(false);
        MqttAndroidClient client = mqttClient;
        if (client != null) {
            client.setBufferOpts(bufferOptions);
        }
    }

    // Connect failed
    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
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
                    mqttClient.unsubscribe(content);
                } catch (Exception e) {
                    String eMsg = e.getMessage();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            try {
                if (mqttClient != null) {
                    MqttAndroidClient client = mqttClient;
                    try {
                        client.disconnect();
                    } finally {
                        client.close();
                        client.unregisterResources();
                        client.setCallback(null);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
            mqttClient = null;
        }
    }

}
