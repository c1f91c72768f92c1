package com.torteno.network.game;

import com.engine.core.base.io.Input;
import com.engine.core.base.io.Output;
import com.engine.core.base.io.stream.StreamInput;
import com.engine.core.base.io.stream.StreamOutput;
import com.toolkit.base.content.text.Localizer;
import com.toolkit.engine.system.log.Log;
import com.torteno.app.io.GameSessionLoader;
import com.torteno.app.logic.action.GameAction;
import com.torteno.game.MapGenerator;
import com.torteno.game.config.GameSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Host side of a game connection. Clients join on the port from the settings and get the world
 * and the player names once sendWorld has been given a world. Each picks a free slot and reports
 * ready; when every slot is taken and every client holding one is ready, the match plays. The
 * clock thread closes a frame about every 99ms: the messages and actions sent since the last frame
 * go to every client, then GAME_SYNC with the state, and while waiting the frame count and the
 * names. A match in play takes no more clients.
 */
public final strictfp class GameLoop implements Runnable {

    volatile Thread clockThread;

    private ServerSocket server;
    private final List<Peer> peers = new ArrayList<Peer>();
    private final List<GameAction> actions = new ArrayList<GameAction>();
    private final List<String> messages = new ArrayList<String>();
    private byte[] world;
    private String[] playerNames;
    private GameState state = GameState.WAITING;
    private int turn;

    /**
     * Listens on the port from the settings and starts the clock.
     */
    public void start() throws IOException {
        server = new ServerSocket(GameSettings.getPort());
        new Thread(this).start();
        clockThread = new ClockThread(this);
        clockThread.start();
    }

    /**
     * @return the port clients join on
     */
    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Takes the world clients get. Clients that joined before get it now, the others when they
     * join; a client that has one keeps it.
     */
    public void sendWorld(MapGenerator session) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            Output out = new StreamOutput(bytes);
            GameSessionLoader.save(session, out);
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (this) {
            world = bytes.toByteArray();
            if (playerNames == null) {
                playerNames = new String[session.getPlayers().size()];
            }
            for (int i = 0; i < peers.size(); i++) {
                Peer peer = peers.get(i);
                if (peer.joined && !peer.sent) {
                    sendLoad(peer);
                }
            }
        }
    }

    /**
     * Stops the clock and closes every connection.
     */
    public synchronized void close() {
        clockThread = null;
        try {server.close();} catch (IOException ignored) {}
        for (int i = 0; i < peers.size(); i++) {
            peers.get(i).close();
        }
    }

    /**
     * Accepts clients until the server socket closes.
     */
    @Override
    public void run() {
        try {
            while (true) {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                Peer peer = new Peer(socket);
                synchronized (this) {
                    peers.add(peer);
                }
                new Thread(peer).start();
            }
        } catch (IOException closed) {
            Log.message("Game host closed.");
        }
    }

    /**
     * Closes one frame.
     */
    synchronized void tick() {
        if (state == GameState.WAITING && isReady()) {
            state = GameState.PLAYING;
        }
        turn++;
        for (int i = 0; i < peers.size(); i++) {
            Peer peer = peers.get(i);
            if (!peer.sent) {
                continue;
            }
            try {
                for (int j = 0; j < messages.size(); j++) {
                    peer.writer.writeByte(MessageType.GAME_SEND_MESSAGE.toByte());
                    peer.writer.writeString(messages.get(j));
                }
                for (int j = 0; j < actions.size(); j++) {
                    peer.writer.writeByte(MessageType.GAME_SEND_ACTION.toByte());
                    actions.get(j).write(peer.writer);
                }
                peer.writer.writeByte(MessageType.GAME_SYNC.toByte());
                peer.writer.writeByte(state.toCode());
                if (state != GameState.PLAYING) {
                    peer.writer.writeInt(turn);
                    writeNames(peer);
                }
                peer.writer.flush();
            } catch (IOException io) {
                peer.close();
            }
        }
        messages.clear();
        actions.clear();
    }

    /**
     * True when every slot is taken and every client holding one is ready.
     */
    private boolean isReady() {
        for (int i = 0; playerNames != null && i < playerNames.length; i++) {
            if (playerNames[i] == null) {
                return false;
            }
        }
        for (int i = 0; i < peers.size(); i++) {
            if (peers.get(i).slot >= 0 && !peers.get(i).ready) {
                return false;
            }
        }
        return playerNames != null;
    }

    private void sendLoad(Peer peer) {
        try {
            peer.writer.writeByte(MessageType.GAME_LOAD.toByte());
            for (int i = 0; i < world.length; i++) {
                peer.writer.writeByte(world[i]);
            }
            writeNames(peer);
            peer.writer.flush();
            peer.sent = true;
        } catch (IOException io) {
            peer.close();
        }
    }

    private void writeNames(Peer peer) throws IOException {
        for (int i = 0; i < playerNames.length; i++) {
            peer.writer.writeString(playerNames[i]);
        }
    }

    private synchronized void join(Peer peer) throws IOException {
        if (state == GameState.PLAYING) {
            throw new IOException("Game is full.");
        }
        peer.joined = true;
        if (world != null) {
            sendLoad(peer);
        }
    }

    /**
     * The client gets the slot if it is free while the match waits, and is told the slot it holds.
     */
    private synchronized void pick(Peer peer, int index, String name) throws IOException {
        if (state == GameState.WAITING && peer.sent && index >= 0 && index < playerNames.length
                && playerNames[index] == null) {
            if (peer.slot >= 0) {
                playerNames[peer.slot] = null;
            }
            playerNames[index] = name;
            peer.slot = index;
            messages.add(Localizer.format("PlayerJoined[i18n]: {0} joined the game.", name));
        }
        peer.writer.writeByte(MessageType.GAME_SEND_PLAYER.toByte());
        peer.writer.writeInt(peer.slot);
        peer.writer.flush();
    }

    private synchronized void setReady(Peer peer, boolean ready) {
        peer.ready = ready;
    }

    private synchronized void relay(GameAction action) {
        actions.add(action);
    }

    private synchronized void drop(Peer peer) {
        peers.remove(peer);
        if (peer.slot >= 0) {
            messages.add(Localizer.format("PlayerLeft[i18n]: {0} left the game.", playerNames[peer.slot]));
            playerNames[peer.slot] = null;
        }
        peer.close();
    }

    /**
     * One client: reads its requests until the connection ends.
     */
    private final class Peer implements Runnable {

        private final Socket socket;
        private final Input reader;
        private final Output writer;
        private int slot = -1;
        private boolean joined;
        private boolean sent;
        private boolean ready;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            reader = new StreamInput(socket.getInputStream());
            writer = new StreamOutput(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                while (true) {
                    MessageType type = MessageType.fromByte(reader.readByte());
                    switch (type) {
                        case GAME_LOAD:
                            //the join request ends with the user name
                            reader.readString();
                            join(this);
                            break;
                        case GAME_SEND_PLAYER:
                            pick(this, reader.readInt(), reader.readString());
                            break;
                        case GAME_SEND_READY:
                            setReady(this, reader.readBoolean());
                            break;
                        case GAME_SEND_ACTION:
                            relay(GameAction.read(reader));
                            break;
                        default:
                            //TYPE_JOIN opens the join request; GAME_SEND_LOADED confirms the
                            //world, which the frames already follow
                            break;
                    }
                }
            } catch (IOException | RuntimeException error) {
                Log.message("Client disconnected: " + error);
            } finally {
                drop(this);
            }
        }

        void close() {
            try {socket.close();} catch (IOException ignored) {}
        }
    }
}
