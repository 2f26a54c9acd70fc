package room;

/**
 * The owner a room may be created for. Rooms keep no reference to it; the engine creates its room
 * without one.
 */
public interface RoomHost {
}
