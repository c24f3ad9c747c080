package com.obmerix.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * SERVER STAND-IN, part 3: the MQTT broker the app's MQTTUtils connects to (an embedded Moquette on
 * localhost, in memory, no telemetry). The server publishes "otherLogin" and "unbound" through it.
 */
final class ServerBroker {
    private final Server server = new Server();

    static ServerBroker start(int port) {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        ServerBroker b = new ServerBroker();
        try {
            b.server.startServer(new MemoryConfig(p));
            TestServer.log("MQTT broker on tcp://127.0.0.1:" + port);
            return b;
        } catch (Exception e) {
            TestServer.log("MQTT broker not started: " + e);
            return null;
        }
    }

    void publish(String topic, String json) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8))).build(), "server");
    }

    void stop() {
        server.stopServer();
    }
}
