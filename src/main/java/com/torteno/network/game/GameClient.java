package com.torteno.network.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.engine.core.base.io.Input;
import com.engine.core.base.io.Output;
import com.engine.core.base.io.stream.StreamInput;
import com.engine.core.base.io.stream.StreamOutput;
import com.engine.core.base.net.NetworkInfo;
import com.engine.core.base.net.ServerAddress;
import com.toolkit.base.content.text.Localizer;
import com.toolkit.engine.system.log.Log;
import com.torteno.game.GameListener;
import com.torteno.game.MapGenerator;
import com.torteno.game.WorldUpdater;
import com.torteno.game.session.Player;
import com.torteno.app.io.GameSessionLoader;
import com.torteno.app.logic.action.GameAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client side of a game connection. A background thread reads server messages into a queue, and
 * the game thread replays them frame by frame through updateFrame. Shared queue and chat state are
 * guarded by lock.
 */
public final strictfp class GameClient implements Runnable {

    private int stallCount;
    private volatile int pendingCount;

    private String chatLog;
    private List messages;
    private List messageTimes;

    private int turn;
    private String[] playerNames;
    private long nextFrameTime;
    private GameState currentState;

    private List incoming;
    private List actions;
    private volatile Thread thread;
    private final Object lock = new Object();
    private volatile int localPlayerIndex = -1;
    private volatile MapGenerator session;

    private Output writer;
    private Input reader;

    private Socket socket;
    private NetworkInfo network;
    private ServerAddress target;

    public static GameClient create(NetworkInfo network, ServerAddress target) {
        return new GameClient(network, target);
    }

    private GameClient(NetworkInfo network, ServerAddress target) {
        this.network = network;
        this.target = target;
    }

    /**
     * Blocks until the server has sent a GAME_LOAD and the session is set, or until the reader
     * thread clears thread on failure. It then throws if no session arrived.
     */
    public void connect() throws IOException {

        //open the client connection
        thread = new Thread(this);
        thread.start();

        //wait until a session exists
        while (thread != null && session == null) {
            // Polling every 500ms means a successful connect can return up to half a second after
            // the session is set.
            try {Thread.sleep(500);} catch (InterruptedException ignored) {}
        }

        //check for failure
        if (session == null) {
            throw new IOException(Localizer.translate(
                    "CountNotConnectETC[i18n]: Could not connect to game. Possible causes include:\n\n" +
                    "(1) Game Full\n" +
                    "(2) Host Closed\n" +
                    "(3) Bad Connection"
            ));
        }
    }

    public int getTurn() {
        return turn;
    }

    public String[] getPlayerNames() {
        return playerNames;
    }

    /**
     * @return the index of the local player, -1 until the server has given one
     */
    public int getLocalSlot() {
        return localPlayerIndex;
    }

    /**
     * @return the number of players whose slot is taken
     */
    public int getConnectedCount() {
        String[] names = playerNames;
        int count = 0;
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each frame in incoming is zero or more GameActions followed by one GameState. pendingCount
     * counts these terminating states, so removing entries until a non-action always ends on a
     * state. A new frame is read only after the previous PLAYING frame has used its three world
     * updates. Non-PLAYING frames are consumed without waiting.
     */
    public boolean updateFrame(GameListener listener) {

        //entry read from the incoming queue
        Object act;

        //while there are frames to read...
        while (stallCount == 0 && pendingCount > 0) {

            //clear
            actions.clear();

            //read in the frames
            synchronized (lock) {

                //read out through all actions for current frame
                do act = incoming.remove(0);
                while (act instanceof GameAction && actions.add(act));

                //set the state
                currentState = (GameState) act;

                //decrease the number of frames to read
                pendingCount--;
            }

            //if playing, run the action updates
            if (currentState == GameState.PLAYING) {

                //run each action
                for (int i = 0; i < actions.size(); i++) {
                    ((GameAction) actions.get(i)).apply(session);
                }

                //allow three game updates before the next frame is read
                stallCount = 3;

                //calculate the current time
                long now = System.currentTimeMillis();

                //if the frame time has passed, reset it to the current time
                if (nextFrameTime < now) {
                    nextFrameTime = now;
                }

                //otherwise, if frames are queued up, move the frame time back 2ms per extra frame
                else if (pendingCount >= 2) {
                    // Pulls the schedule earlier to catch up with a backlog. With 4 frames
                    // pending, the next frame time moves 6ms earlier.
                    nextFrameTime -= 2 * (pendingCount - 1);
                }
            }
        }

        //if updates remain for this frame, run the game loop updates
        if (stallCount > 0) {

            //if within 12ms of the frame time
            long untilFrame = nextFrameTime - System.currentTimeMillis();
            // Runs up to 12ms before the scheduled time and sleeps off the remainder, rather than
            // missing the slot.
            if (untilFrame < 12) {
                // Three 33ms steps per frame advance the world about 99ms for each received frame.
                WorldUpdater.update(session, listener, 33);

                //update the iterations left
                stallCount--;

                //sleep until the end of the frame time
                if (untilFrame > 0) {
                    try {Thread.sleep(untilFrame);} catch (InterruptedException ignored) {}
                }

                //increment the current frame to the next one
                nextFrameTime += 33;
            }
        }

        //true if playing
        return currentState == GameState.PLAYING;
    }

    /**
     * @return whatever is in the chat log
     */
    public String getChatLog() {
        // Messages expire after 20 seconds. The log is rebuilt only when the oldest message has
        // expired, so until then the cached string is returned as is.
        synchronized (lock) {

            //test the first few messages for removal
            if (messages.size() > 0) {

                //calculate the 20sec cutoff threshold
                long cutoff = System.currentTimeMillis() - 20000;

                //if the first (oldest) message is older than 20sec, dump it
                if ((Long) messageTimes.get(0) < cutoff) {

                    //remove messages from the array
                    while (messages.size() > 0 && ((Long) messageTimes.get(0) < cutoff)) {
                        messageTimes.remove(0);
                        messages.remove(0);
                    }

                    //update the chat log
                    chatLog = "";
                    for (int i = 0; i < messages.size(); i++) {
                        // Prepending puts the newest message first, the same order used when
                        // messages arrive.
                        chatLog = messages.get(i) + "\n" + chatLog;
                    }
                }
            }

            return chatLog;
        }
    }

    public synchronized void sendPlayerIndex(int index) {
        try {
            writer.writeByte(MessageType.GAME_SEND_PLAYER.toByte());
            writer.writeInt(index);
            // The local user name is sent as the player's display name.
            writer.writeString(System.getProperty("user.name"));
            writer.flush();
        } catch (Exception io) {
            Log.message("I/O error: " + io);
            Log.exception(io);
            // Clearing thread ends the reader loop and makes isConnected report false.
            thread = null;
        }
    }

    public synchronized void sendReady(boolean ready) {
        try {
            writer.writeByte(MessageType.GAME_SEND_READY.toByte());
            writer.writeBoolean(ready);
            writer.flush();
        } catch (Exception io) {
            Log.message("I/O error: " + io);
            Log.exception(io);
            thread = null;
        }
    }

    public synchronized void sendAction(GameAction act) {
        try {
            writer.writeByte(MessageType.GAME_SEND_ACTION.toByte());
            act.write(writer);
            writer.flush();
        } catch (Exception io) {
            Log.message("I/O error: " + io);
            Log.exception(io);
            thread = null;
        }
    }

    public MapGenerator getSession() {
        return session;
    }

    public Player getLocalPlayer() {
        // Returns null while the index is -1, which holds after each load until GAME_SEND_PLAYER
        // arrives, or while it is out of range.
        return localPlayerIndex < 0 || localPlayerIndex >= session.getPlayers().size()
                ? null : (Player) session.getPlayers().get(localPlayerIndex);
    }

    @Override
    public void run() {
        try {
            openSocket();

            //set all of the vars
            pendingCount = 0;
            // State is initialised before the join request is sent, so replies always find the
            // lists in place.
            currentState = GameState.WAITING;
            nextFrameTime = 0;
            incoming = new ArrayList(128);
            actions = new ArrayList(128);
            stallCount = 0;
            messageTimes = new ArrayList(128);
            messages = new ArrayList(128);
            chatLog = "";

            //send request and wait for data
            writer.writeByte(MessageType.TYPE_JOIN.toByte());
            // The join request continues with GAME_LOAD and the user name. The server's GAME_LOAD
            // reply is what ends connect()'s wait.
            writer.writeByte(MessageType.GAME_LOAD.toByte());
            writer.writeString(System.getProperty("user.name"));
            writer.flush();

            Thread self = Thread.currentThread();
            // Stops once thread is cleared or replaced. Because readByte blocks, a disconnect
            // takes effect only after the next message or a stream error.
            while (self == thread) {

                byte code = reader.readByte();
                // fromByte indexes values() without checking, so bytes out of range are rejected
                // here and end the connection.
                if (code < 0 || code >= MessageType.values().length) {
                    throw new IOException("Unknown message type: " + code);
                }
                MessageType type = MessageType.fromByte(code);
                switch (type) {
                    case GAME_LOAD:

                        //reset the player index
                        localPlayerIndex = -1;

                        //load the session
                        MapGenerator session = GameSessionLoader.load(reader);

                        //reset the turn
                        turn = 0;

                        //init the player names array
                        playerNames = new String[session.getPlayers().size()];
                        // The names follow the session on the stream, one for each player in the
                        // loaded session.
                        for (int i = 0; i < playerNames.length; i++) {
                            playerNames[i] = reader.readString();
                        }

                        //send notice that game is loaded
                        synchronized (this) {
                            writer.writeByte(MessageType.GAME_SEND_LOADED.toByte());
                            // The field is set last. connect() returns only after the names are read
                            // and the loaded notice is sent.
                            writer.flush();
                        }

                        //set the session
                        this.session = session;
                        break;
                    case GAME_SEND_ACTION:

                        //read in the action
                        GameAction act = GameAction.read(reader);

                        //add action to advance state
                        synchronized (lock) {
                            // Actions are not counted in pendingCount. They take effect only when
                            // the next GAME_SYNC closes their frame.
                            incoming.add(act);
                        }
                        break;
                    case GAME_SEND_PLAYER:

                        //read the index
                        int playerIndex = reader.readInt();

                        //set the index
                        synchronized (lock) {
                            localPlayerIndex = playerIndex;
                        }
                        break;
                    case GAME_SEND_MESSAGE:

                        //read in a message
                        String msg = reader.readString();

                        //add it to the list
                        synchronized (lock) {
                            messageTimes.add(System.currentTimeMillis());
                            messages.add(msg);
                            chatLog = msg + "\n" + chatLog;
                        }
                        break;
                    case GAME_SYNC:

                        //read in the state
                        GameState state = GameState.fromCode(reader.readByte());

                        //if not playing, read the turn and player names
                        if (state != GameState.PLAYING) {

                            //read the turn
                            turn = reader.readInt();

                            //read the player names
                            for (int i = 0; i < playerNames.length; i++) {
                                playerNames[i] = reader.readString();
                            }
                        }

                        //set the state
                        synchronized (lock) {
                            // The state terminates the current frame and makes it readable by
                            // updateFrame.
                            incoming.add(state);
                            pendingCount++;
                        }
                        break;
                    default:
                        Log.warning("Response handling not implemented: " + type);
                        break;
                }

                try {
                    // The 20ms pause after every message caps processing at about 50 messages per
                    // second.
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {}
            }
        } catch (IOException io) {
            Log.message("Disconnected from server.");
            // Any stream error counts as a disconnect. The finally block still closes the streams
            // and socket.
            thread = null;
        } catch (RuntimeException error) {
            // A failed socket, bad data or a message out of order ends the connection the same
            // way, so connect() and isConnected() see it.
            Log.exception(error);
            thread = null;
        } finally {
            closeAll();
        }
    }

    public boolean isConnected() {
        return thread != null;
    }

    public void disconnect() {
        // Only signals the reader thread; the socket is closed when its loop exits.
        thread = null;
    }

    private void openSocket() {

        //select which host to contact
        String host = network.getPublicHost();
        String ip;
        int port;
        // When our public host matches the target's external host, both share a public address, so
        // the internal host and port are used.
        if (host != null && host.equals(target.getExternalHost())) {
            ip = target.getInternalHost();
            port = target.getInternalPort();
        } else {
            ip = target.getExternalHost();
            port = target.getExternalPort();
        }

        //create a socket
        Net.Protocol protocol = Net.Protocol.TCP;
        SocketHints hints = new SocketHints();

        //configure the socket
        hints.connectTimeout = 5000;
        hints.performancePrefConnectionTime = 0;
        hints.performancePrefLatency = 1;
        hints.performancePrefBandwidth = 0;
        hints.trafficClass = 20;
        hints.keepAlive = true;
        // Disables Nagle's algorithm so small messages are sent without delay.
        hints.tcpNoDelay = true;
        hints.sendBufferSize = 4096;
        hints.receiveBufferSize = 4096;
        hints.linger = false;
        hints.lingerDuration = 0;

        //open the socket and connect
        socket = Gdx.net.newClientSocket(protocol, ip, port, hints);
        writer = new StreamOutput(socket.getOutputStream());
        reader = new StreamInput(socket.getInputStream());
    }

    private void closeAll() {

        //close the writer
        if (writer != null) {
            // Close failures are ignored so the remaining resources are still released.
            try {writer.close();} catch (IOException ignored) {}
            writer = null;
        }

        //close the reader
        if (reader != null) {
            try {reader.close();} catch (IOException ignored) {}
            reader = null;
        }

        //dispose the socket
        if (socket != null) {
            try {socket.dispose();} catch (Exception ignored) {}
            socket = null;
        }
    }
}
