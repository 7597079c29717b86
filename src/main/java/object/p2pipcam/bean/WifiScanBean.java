package object.p2pipcam.bean;

/**
 * A Wi-Fi network found by a scan.
 */
public class WifiScanBean {

}
