/*
 * Lets devices in the same Grupo find each other by UDP broadcast. One side formats its own IPv4
 * address with setServerIpAddress and then calls sendAdvertise, which sends a JSON
 * BroadcastPayload to the limited broadcast address on the group's broadcast port. The other side
 * calls waitForBroadcastPayload, which binds that same port and parses incoming datagrams until
 * one passes BroadcastPayload.isValid. setServerIpAddress must run before sendAdvertise, because
 * sendAdvertise sends nothing while the address is null. Each payload carries the sender's device
 * id, so a device ignores its own broadcast.
 */
package br.com.lansatix.controlador.services.sync.leitura;

import br.com.lansatix.controlador.LansaTixCheckin;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import io.swagger.client.JsonUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class AdvertisingAgent {

    private static String BROADCAST_ADDRESS = "255.255.255.255";
    /**
     * Used as the socket's receive timeout, so 15 s with no datagram at all ends the whole wait,
     * not just one read.
     */
    private static int BROADCAST_LISTENNING_TIMEOUT = 15000;

    private final Grupo grupo;
    /**
     * Dotted IPv4 text set by setServerIpAddress; it stays null until then.
     */
    private String serverIpAddress;

    AdvertisingAgent(Grupo grupo) {
        this.grupo = grupo;
    }

    void sendAdvertise() {

        if (serverIpAddress == null) {
            return;
        }

        DatagramSocket datagramSocket = null;

        try {
            // Each call opens a fresh unbound socket and closes it in finally, whether or not the
            // send succeeds; send errors are only printed.
            datagramSocket = new DatagramSocket();
            datagramSocket.setBroadcast(true);

            InetAddress inetAddress = InetAddress.getByName(BROADCAST_ADDRESS);

            BroadcastPayload broadcastPayload = new BroadcastPayload();
            broadcastPayload.setAddress(serverIpAddress);
            broadcastPayload.setGrupo(grupo);

            byte[] sendData = broadcastPayload.asBytes();

            // Sent to the group's broadcastPort, the same port that waitForBroadcastPayload binds,
            // so only listeners of the same Grupo receive it.
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, inetAddress, grupo.getBroadcastPort());

            datagramSocket.send(sendPacket);
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    BroadcastPayload waitForBroadcastPayload() {

        String text = null;

        DatagramSocket datagramSocket = null;

        BroadcastPayload advertisingPayload = null;
        
        try {
            // If another socket already holds this port, binding fails with SocketException, which
            // lands in the empty catch, and the method returns null.
            datagramSocket = new DatagramSocket(grupo.getBroadcastPort());
            datagramSocket.setBroadcast(true);
            datagramSocket.setSoTimeout(BROADCAST_LISTENNING_TIMEOUT);

            while (true) {

                // Interruption is only noticed between receives, and Thread.interrupted also
                // clears the flag.
                if (Thread.interrupted()) {
                    break;
                }

                // Datagrams longer than 512 bytes are cut to 512 bytes.
                byte[] recvBuf = new byte[512];
                DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);

                datagramSocket.receive(receivePacket);

                text = new String(receivePacket.getData(), 0, receivePacket.getLength());

                try {
                    advertisingPayload = BroadcastPayload.fromBytes(text.getBytes());
                } catch (JsonSyntaxException e) {
                    // Essa não era uma requisição que esperávamos
                    continue;
                }

                // Payloads missing address or grupo, and this device's own echo, are kept in
                // advertisingPayload, but the loop goes on reading.
                if (advertisingPayload != null && advertisingPayload.isValid()) {
                    break;
                }
            }

        } catch (SocketTimeoutException e) {
            // tempo esgotado: devolve o último payload recebido
        } catch (SocketException e) {
        } catch (IOException e) {
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }


        // After a timeout or socket error the result can be null or an invalid payload, such as
        // this device's own broadcast, so a non-null result has not always passed isValid.
        return advertisingPayload;
    }

    /**
     * Reads the int low byte first, as in WifiManager's connection info: 0x0A01A8C0 gives
     * 192.168.1.10.
     */
    void setServerIpAddress(int ipAddress) {
        final String formatedIpAddress = String.format(
                "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));

        this.serverIpAddress = formatedIpAddress;
    }

    /**
     * Six groups, each with its own UDP ports: broadcast 45001 to 45006 and listening 46001 to
     * 46006, with intValue 0 to 5 in the same order.
     */
    public enum Grupo {

        GRUPO_1(0, 45001, 46001),
        GRUPO_2(1, 45002, 46002),
        GRUPO_3(2, 45003, 46003),
        GRUPO_4(3, 45004, 46004),
        GRUPO_5(4, 45005, 46005),
        GRUPO_6(5, 45006, 46006);

        private int intValue;
        private int broadcastPort;
        private int listeningPort;

        Grupo(int intValue, int broadcastPort, int listeningPort) {
            this.intValue = intValue;
            this.broadcastPort = broadcastPort;
            this.listeningPort = listeningPort;
        }

        public int getIntValue() {
            return intValue;
        }

        public int getBroadcastPort() {
            return broadcastPort;
        }

        public int getListeningPort() {
            return listeningPort;
        }

        @Override
        public String toString() {
            switch (this) {
                case GRUPO_1:
                    return "Grupo 1";
                case GRUPO_2:
                    return "Grupo 2";
                case GRUPO_3:
                    return "Grupo 3";
                case GRUPO_4:
                    return "Grupo 4";
                case GRUPO_5:
                    return "Grupo 5";
                case GRUPO_6:
                    return "Grupo 6";
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    static class BroadcastPayload implements Serializable {

        @SerializedName("address")
        private String address;

        @SerializedName("grupo")
        private Grupo grupo;

        @SerializedName("deviceId")
        private String deviceId;

        /**
         * Gson calls this no-arg constructor before filling fields from the JSON, so a received
         * payload without a deviceId key keeps this device's own id, and isValid rejects it.
         */
        public BroadcastPayload () {
            this.deviceId = myDeviceId();
        }

        public String getDeviceId() {
            return deviceId;
        }

        String myDeviceId() {
            return LansaTixCheckin.getAndroidId();
        }

        boolean isValid() {
            return address != null &&
                    grupo != null &&
                    !this.deviceId.equals(myDeviceId());
        }

        /**
         * Decodes with the platform default charset; malformed JSON throws JsonSyntaxException,
         * which waitForBroadcastPayload catches and skips.
         */
        static BroadcastPayload fromBytes(byte[] bytes) {
            return JsonUtil.getGson().fromJson(new String(bytes), AdvertisingAgent.BroadcastPayload.class);
        }

        String getAddress() {
            return address;
        }

        void setAddress(String address) {
            this.address = address;
        }

        Grupo getGrupo() {
            return grupo;
        }

        void setGrupo(Grupo grupo) {
            this.grupo = grupo;
        }

        /**
         * Encodes with the platform default charset, the same one fromBytes decodes with.
         */
        byte[] asBytes() {
            return JsonUtil.getGson().toJson(this).getBytes();
        }
    }
}
