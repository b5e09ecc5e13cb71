/*
 * Connects to a server through the client object mSocket and maps outgoing requests and incoming
 * events onto two callback interfaces. socketConnect builds the options, creates mSocket, adds
 * SocketListener and registers the reconnect handlers, so it must run before the request methods,
 * most of which dereference mSocket with !!. Each request method passes an event name, a JSON
 * payload and an ack handler to mSocket.m. Acks either only log or forward to SocketRoomCallback.
 * Both callbacks should be set through their setter methods before connecting, since the event and
 * ack handlers dereference them.
 */
package com.galsavik.jmmediasdk.core.network

import com.galsavik.jmcore.Logger
import com.galsavik.jmmediasdk.JMCONNECTIONSTATE
import java.net.URI
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import se.b
import se.c_2
import se.r_2
import se.t_2

class SocketConnection {

    /**
     * Receives room-level results: acks, state changes and every server event other than
     * socketConnected.
     */
    private var mSocketRoomResponse: SocketRoomCallback? = null

    /**
     * Receives socketConnected data and join failures, including exceptions thrown inside
     * socketConnect.
     */
    private var mSocketJoinResponse: SocketJoinCallback? = null

    /**
     * Null until setPeerId is called; networkCheckReconnecting copies it into the handshake
     * payload.
     */
    private var mLocalPeerId: String? = null

    private var mSocket: t_2? = null

    /**
     * Event names already bound by SocketListener, so each name gets one handler per instance.
     */
    private val mSocketEventsList: MutableList<String> = ArrayList()

    private var mOptions: b? = null

    /**
     * Public and settable from outside; inside this class it changes only through
     * updateConnectionState.
     */
    var connectionState = JMCONNECTIONSTATE.DISCONNECTED

    fun socketConnect(receiveData: Map<String, String>, socketUrlEndPoint: String?) {
        try {
            // Any exception here, including a failed cast to b, is caught below and reported as a
            // join error. The numeric settings are passed through unchanged.
            mOptions = (cd.a_2(3, 0).a as b).apply {
                this.v = false
                this.w = true
                this.o = true
                this.p = 20
                this.q = 1000L
                this.r = 2000L
                this.s = 0.5
                this.u = 20000L
                this.b = "/socket.io/"
                // auth payload sent with the handshake
                this.t = receiveData
            }
            // URI.create throws on a null or malformed endpoint, which also ends in
            // onSocketJoinError.
            val socketIO = c_2.a(URI.create(socketUrlEndPoint), mOptions)
            mSocket = socketIO
            ze.b.a(r_2(socketIO, 0))
            // Within this class, CONNECTED is set only by networkCheckConnected, so the state
            // stays CONNECTING until that handler runs.
            updateConnectionState(JMCONNECTIONSTATE.CONNECTING)
            mSocket?.run {
                // SocketListener reads the event name from args[0] of each call and binds a
                // handler for it.
                this.m.add(SocketListener())
            }
            networkCheck()
        } catch (ex: Exception) {
            // Requires socketJoinResponseHandler to have been called beforehand, because this uses
            // !!.
            mSocketJoinResponse!!.onSocketJoinError()
        }
    }


    fun getSocketConnectionState (): JMCONNECTIONSTATE {
       return connectionState
    }

    /**
     * The reply reaches joinRoomAck, which hands data.peers to onJoinInRoom.
     */
    fun joinRoom(data: JSONObject?) {
        mSocket!!.m("join", data, joinRoomAck)
    }

    /**
     * Unlike the !! methods, this and the other ?. senders do nothing when socketConnect has not
     * run.
     */
    fun restartIce(data: JSONObject?) {
        mSocket?.m("restartIce", data, restartIceAck)
    }


    fun connect(data: JSONObject?) {
        mSocket!!.m("connectWebRtcTransport", data, connectAck)
    }

    fun getProducerStats(data: JSONObject?) {
        Logger.d(TAG, "getProducerStats()....")
        mSocket!!.m("getProducerStats", data, producerStatsAck)
    }

    fun pauseProducer(data: JSONObject?) {
        mSocket!!.m("pauseProducer", data, pauseProducerAck)
    }

    fun resumeProducer(data: JSONObject?) {
        mSocket!!.m("resumeProducer", data, resumeProducerAck)
    }

    fun requestCloseProducer(data: JSONObject?) {
        mSocket!!.m("requestCloseProducer", data, requestCloseProducerAck)
    }

    fun endProducer(data: JSONObject?) {
        mSocket!!.m("closeProducer", data, endProducerAck)
    }

    fun getTransportStats(data: JSONObject) {
        mSocket?.m("getTransportStats", data, transportStatsAck)
    }

    fun setPreferredLayers(layerData: JSONObject) {
        mSocket?.m("setConsumerPreferredLayers", layerData, setPreferredLayersAck)
    }

    fun setPreferredLayersPriority(layerData: JSONObject) {
        mSocket?.m("setConsumersPreferedLayersNPriorities", layerData, setPreferredLayersPriorityAck)
    }
    fun endCall(endCallId: JSONObject) {
        Logger.d(TAG,"End $endCallId")
        mSocket!!.m("peerLeave", endCallId, endCallAck)
    }

    /**
     * The ack handler is built per call so it can combine the ack with this request. For example,
     * produceData {"kind":"video","appData":{"share":true}} and ack {"data":{"id":"p1"}} give
     * onSocketProduce("video","p1",true). A missing key only prints the JSONException.
     */
    fun produce(produceData: JSONObject) {
        mSocket!!.m("produce", produceData, se.a_2 { os ->
            Logger.d(TAG, "Produce Ack " + os[0])
            val data = os[0] as JSONObject
            try {
                val id = data.getJSONObject("data").getString("id")
                val kind = produceData.getString("kind")
                val isShared = produceData.getJSONObject("appData").getBoolean("share")
                mSocketRoomResponse!!.onSocketProduce(kind, id, isShared)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        })
    }

    fun resumeConsumer(data: JSONObject?) {
        mSocket!!.m("resumeConsumer", data, resumeConsumerAck)
    }

    fun pauseConsumer(data: JSONObject?) {
        mSocket!!.m("pauseConsumer", data, pauseConsumerAck)
    }

    fun broadcastMessage(message: JSONObject) {
        mSocket!!.m("broadcastMessage", message, broadcastMessageAck)
    }

    fun broadcastMessageToPeer(message: JSONObject) {
        mSocket!!.m("broadcastMessageToPeer", message, broadcastMessageToPeerAck)
    }

    fun consume(data: JSONObject) {
        Logger.d(TAG,"Consume :  $data")
        mSocket?.m("consume", data, consumeAck)
    }

    /**
     * Each of the three names gets its own handler, declared below as a property, and each handler
     * updates connectionState before notifying the room callback.
     */
    private fun networkCheck() {
        Logger.d(TAG,"In network check")

        mSocket!!.run {
            g.r("reconnect_attempt", networkCheckReconnecting)
            g.r("reconnect", networkCheckConnected)
            g.r("reconnect_failed", networkCheckDisconnected)

        }

    }

    /**
     * On the first call for an event name, it records the name and binds a handler through
     * mSocket.r. Repeat calls for the same name return early, so the handler bound the first time
     * serves every later event with that name.
     */
    inner class SocketListener() : te.a_2 {
        override fun call(vararg args: Any?) {
            val eventName = args[0] as String
            if (mSocketEventsList.contains(eventName)) {
                return
            }
            mSocketEventsList.add(eventName)
            bindSocketEventToHandler(eventName)
        }

        private fun bindSocketEventToHandler(eventName: String) {
            // A handler's ClassCastException is logged. Other exceptions, such as a null callback
            // or an empty os, are not caught here.
            mSocket!!.r(eventName) { os ->
                try {

                    // The ack {"status":"ok"} is sent before any parsing, so the server gets it
                    // even if the handling below fails.
                    if (os.size > 1 && os[1] is se.a_2) {
                        Logger.d(TAG,"Sending ack $eventName")
                        (os[1] as se.a_2).call(JSONObject().put("status", "ok"))
                    }

                    when (eventName) {
                        "socketConnected" -> {
                            // Only this event goes to the join callback. Every other event is
                            // routed to the room callback.
                            val data = os[0] as JSONObject
                            mSocketJoinResponse!!.onSocketJoinResponse(data)
                        }
                        "socketReconnected" -> {
                            // The payload must be a JSONArray, or the cast fails and is logged
                            // below.
                            handleSocketReconnect(os[0] as JSONArray)

                        }
                        "connect_error" -> {
                            Logger.d(TAG, "connect_error ")
                            // The error argument is cast to Exception, so a non-Exception value
                            // ends in the ClassCastException log.
                            val e = os[0] as Exception
                            // Only a message holding "status" is parsed as JSON, and only status
                            // 401 is acted on. Other statuses and non-JSON text are ignored. This
                            // path sets connectionState to DISCONNECTED and reports it to the room
                            // callback.
                            if (e.message?.contains("status") == true) {
                                val msg = e.message ?: ""
                                try {
                                    val json = JSONObject(msg)
                                    if (json.has("status")) {
                                        when (json.getInt("status")) {
                                            401 -> {
                                                updateConnectionState(JMCONNECTIONSTATE.DISCONNECTED)
                                                mSocketRoomResponse!!.onSocketStateChanged(
                                                    JMCONNECTIONSTATE.DISCONNECTED
                                                )
                                            }
                                        }
                                    }
                                } catch (e1: JSONException) {
                                    e1.printStackTrace()
                                }
                            }
                        }
                        "message" -> {
                            // the payload is only checked to be a String
                            os[0] as String
                        }
                        else -> {
                            // Any other event must carry a JSONObject first argument, which is
                            // passed to the room callback under its event name.
                            val data = os[0] as JSONObject
                            mSocketRoomResponse!!.onSocketResponse(eventName, data)
                        }
                    }
                } catch (ex: ClassCastException) {
                    Logger.e(TAG,"Couldn't handle incoming socket event $eventName${ex.message}")
                }
            }
        }

        /**
         * It replays events bundled in the reconnect payload. For example,
         * [{"eventName":"peerLeft","peerId":"x"}] calls onSocketResponse("peerLeft", that object).
         * If one element fails, the rest are skipped and the elements already sent stay delivered.
         */
        private fun handleSocketReconnect(jsonArray: JSONArray) {
            try {
                val jmJsonArray = jsonArray
                for (index in 0 until jmJsonArray.length()) {
                    val innerArray = jmJsonArray.getJSONObject(index)
                    val eventName = innerArray.getString("eventName")
                    mSocketRoomResponse!!.onSocketResponse(eventName, innerArray)

                }
            } catch (ex: Exception) {
                Logger.d(TAG,"Error in handle socket reconnect")
            }
        }
    }

    fun socketJoinResponseHandler(callback: SocketJoinCallback?) {
        this.mSocketJoinResponse = callback
    }

    fun setPeerId(peerId: String) {
        mLocalPeerId = peerId
    }

    fun socketRoomResponseHandler(callback: SocketRoomCallback?) {
        this.mSocketRoomResponse = callback
    }

    /**
     * It only stores the state. The callers notify onSocketStateChanged themselves.
     */
    fun updateConnectionState(state: JMCONNECTIONSTATE) {
        connectionState = state
    }

    /**
     * The whole response goes to onConsume only when status is "ok". A missing status key throws
     * JSONException out of this handler.
     */
    private val consumeAck = se.a_2 {
        Logger.d(TAG, "consume Ack status " + it[0])

        val jsonResponse = it[0] as JSONObject

        if (jsonResponse.getString("status") == "ok") {
            mSocketRoomResponse?.onConsume(jsonResponse)
        } else {
            Logger.e(TAG,"Consume Error ....")
        }
    }

    /**
     * Success goes to the room callback, but failure goes to the join callback, so both must be
     * set before joinRoom.
     */
    private val joinRoomAck = se.a_2 {
        Logger.d(TAG, "Ack " + it[0])
        val jsonObject = it[0] as JSONObject
        try {
            // Expects data.peers in the ack. If it is missing, the JSONException is printed and
            // reported as a join error instead of onJoinInRoom.
            val arr  = jsonObject.getJSONObject("data").getJSONArray("peers")
            mSocketRoomResponse!!.onJoinInRoom(arr)
        } catch (e: JSONException) {
            e.printStackTrace()
            mSocketJoinResponse?.onSocketJoinError()
        }
    }

    /**
     * The entire ack object is forwarded, not only its data field.
     */
    private val transportStatsAck = se.a_2 {
        try {
            mSocketRoomResponse?.onTransportStats(it[0] as JSONObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private val networkCheckReconnecting = te.a_2 {
        Logger.d(TAG, "JMCONNECTIONSTATE.RECONNECTING")
        updateConnectionState(JMCONNECTIONSTATE.RECONNECTING)
        // It puts the peer id into the handshake payload map set in socketConnect. If setPeerId
        // was never called, the value put is null.
        mOptions!!.t.put("peerId", mLocalPeerId)
        mSocketRoomResponse!!.onSocketStateChanged(JMCONNECTIONSTATE.RECONNECTING)
    }

    private val networkCheckDisconnected = te.a_2 {
        updateConnectionState(JMCONNECTIONSTATE.DISCONNECTED)
        Logger.d(TAG, "JMCONNECTIONSTATE.DISCONNECTED")
        mSocketRoomResponse!!.onSocketStateChanged(JMCONNECTIONSTATE.DISCONNECTED)
    }

    private val networkCheckConnected = te.a_2 {
        Logger.d(TAG, "JMCONNECTIONSTATE.CONNECTED")
        updateConnectionState(JMCONNECTIONSTATE.CONNECTED)
        mSocketRoomResponse!!.onSocketStateChanged(JMCONNECTIONSTATE.CONNECTED)
    }

    /**
     * The data object goes to onRestartIce only when status is "ok". Other statuses are dropped
     * without a log.
     */
    private val restartIceAck = se.a_2 {
        Logger.d(TAG, "Restart Ice Ack " + it[0])
        val jsonObject = it[0] as JSONObject
        if (jsonObject.getString("status") == "ok") {
            mSocketRoomResponse?.onRestartIce(jsonObject.getJSONObject("data"))
        }
    }

    /**
     * onProducerStats is declared to throw JSONException, which is caught and printed here.
     */
    private val producerStatsAck = se.a_2 {
        try {
            mSocketRoomResponse!!.onProducerStats(it[0] as JSONObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * These acks only log and touch no instance state, so one copy is shared by every instance.
     */
    companion object {

        private val TAG = SocketConnection::class.java.simpleName

        private val setPreferredLayersAck = se.a_2 {
            Logger.d(TAG, "Preferred Layer Ack " + it[0])
        }

        private val setPreferredLayersPriorityAck = se.a_2 {
            Logger.d(TAG, "Preferred Priority Ack " + it[0])
        }

        private val endCallAck = se.a_2 {
            Logger.d(TAG, "End call Ack " + it[0])
        }

        private val broadcastMessageAck = se.a_2 {
            Logger.d(TAG,"Broadcast Message Ack ${it[0]}")
        }
        private val broadcastMessageToPeerAck = se.a_2 {
            Logger.d(TAG,"Broadcast Peer Message Ack ${it[0]}")
        }

        private val resumeProducerAck = se.a_2 {
            Logger.d(TAG, "Producer Resume Ack " + it[0])
        }

        private val pauseProducerAck = se.a_2 {
            Logger.d(TAG, "Producer Pause Ack " + it[0])
        }

        private val connectAck = se.a_2 {
            Logger.d(TAG, "Connect Ack " + it[0])
        }

        private val pauseConsumerAck = se.a_2 {
            Logger.d(TAG, "Pause Consumer Id Ack " + it[0])
        }

        private val resumeConsumerAck = se.a_2 {
            Logger.d(TAG, "Resume Consumer Id Ack " + it[0])
        }

        private val requestCloseProducerAck = se.a_2 {
            Logger.d(TAG, "Request Producer End Ack " + it[0])
        }

        private val endProducerAck = se.a_2 {
            Logger.d(TAG, "Producer End Ack " + it[0])
        }

    }

    interface SocketJoinCallback {
        fun onSocketJoinError()
        fun onSocketJoinResponse(data: JSONObject?)
    }

    interface SocketRoomCallback {


        fun onConsume(data: JSONObject?)

        fun onRestartIce(data: JSONObject?)

        @Throws(JSONException::class)
        fun onProducerStats(stats: JSONObject?)
        fun onTransportStats(stats: JSONObject?)

        fun onJoinInRoom(peers: JSONArray?)

        fun onSocketProduce(
            kind: String?,
            id: String?, share: Boolean?
        )

        /**
         * It receives every state this class reports: RECONNECTING, CONNECTED and DISCONNECTED.
         */
        fun onSocketStateChanged(reconnecting: JMCONNECTIONSTATE)

        /**
         * It is called for events routed by the default branch and for each item replayed by
         * handleSocketReconnect.
         */
        fun onSocketResponse(eventName: String?, data: JSONObject?)
    }
}
