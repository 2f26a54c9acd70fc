/*
 * Mutable holder for four camera options, each with a default set where it is declared. The fields
 * are public, so callers can read or change them without the accessors, and the video mode has a
 * getter but no setter.
 */
package camera;

public class CameraSettings {
    public String videoMode = "video_mode";
    public String cameraPosition = "rear_main";
    public String stabilization = "no_stabilization";
    public boolean enabled = false;

    public String getVideoMode() {
        return this.videoMode;
    }

    public void setCameraPosition(String position) {
        this.cameraPosition = position;
    }

    public void setEnabled(boolean val) {
        this.enabled = val;
    }

    public String getCameraPosition() {
        return this.cameraPosition;
    }

    public void setStabilization(String position) {
        this.stabilization = position;
    }

    public String getStabilization() {
        return this.stabilization;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
