// Stand-in for the native SOCKS packet tunnel (tun2socks), a device part: the real one reads IP
// packets from the VPN's tun descriptor and forwards them through the SOCKS server. This one only
// keeps the descriptor (null under Robolectric, which makes no tun device) and the SOCKS settings,
// and reports running from start() until stop().
package tun2socks;

import android.os.ParcelFileDescriptor;

public final class Tun2Socks {
    private final ParcelFileDescriptor tunFd;
    private final String socksServer;
    private final int socksPort;
    private final String username;
    private final String password;
    private volatile boolean running;

    public Tun2Socks(ParcelFileDescriptor tunFd, String socksServer, int socksPort,
                     String username, String password) {
        this.tunFd = tunFd;
        this.socksServer = socksServer;
        this.socksPort = socksPort;
        this.username = username;
        this.password = password;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public ParcelFileDescriptor getTunFd() {
        return tunFd;
    }

    public String getSocksServer() {
        return socksServer;
    }

    public int getSocksPort() {
        return socksPort;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
