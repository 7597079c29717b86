/*
 * Holds one camera in memory. Its DID, name and login are loaded from and saved to storage by the
 * core service. The P2P status, connection mode and last picture are filled in at runtime by the
 * native callbacks and by picture loading. Only DID, name, user and password are persisted, so
 * status starts at -1 and mode at 1 on every start.
 */
package object.p2pipcam.bean;

import android.graphics.Bitmap;

public class CameraParamsBean {

	private String did;
	private String name;
	private String user;
	private String pwd;
	/**P2P 状态，-1 未连接*/
	private int status = -1;
	/**连接模式：1 p2p，2 relay*/
	private int mode = 1;
	/**最后一张图片*/
	private Bitmap bmp;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
}
