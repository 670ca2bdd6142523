/*
 * Part of the stand-in for the backup engine (see StandInBackend), not of this project:
 * its users, nodes and backup folders, kept in a file.
 */
package standin;

import com.lanvavo.protocol.CommonProtos.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in backend keeps between runs (part of the stand-in for the backup engine): its
 * users, their nodes, the backup folders and the whitelist, the paused flag. Saved to
 * standin/state.bin in the working directory after every change.
 */
final class State implements Serializable {
    private static final long serialVersionUID = 1L;

    /** An account of the stand-in's sign-in service. */
    static final class User implements Serializable {
        private static final long serialVersionUID = 1L;
        String email;
        String salt;
        String passwordHash;
        long id;
        String token;
        long localNodeId;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Long, Node> nodes = new LinkedHashMap<>();
    final Set<String> roots = new LinkedHashSet<>();
    final Set<String> whitelist = new LinkedHashSet<>();
    String currentEmail;
    boolean paused;
    String clientVersion;
    long nextId = 1000;

    static State load(Path file) {
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file); ObjectInputStream objects = new ObjectInputStream(in)) {
                return (State) objects.readObject();
            } catch (IOException | ClassNotFoundException e) {
                StandInBackend.logger.warn("Could not read {}, starting empty", file, e);
            }
        }
        return new State();
    }

    /** Writes a copy next to the file and moves it over, so a crash never leaves half a file. */
    synchronized void save(Path file) {
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            try (OutputStream out = Files.newOutputStream(tmp); ObjectOutputStream objects = new ObjectOutputStream(out)) {
                objects.writeObject(this);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            StandInBackend.logger.error("Could not save {}", file, e);
        }
    }

    User currentUser() {
        return currentEmail == null ? null : users.get(currentEmail);
    }

    /** The node of this computer for the logged-in user, or null. */
    Node localNode() {
        User user = currentUser();
        return user == null ? null : nodes.get(user.localNodeId);
    }
}
