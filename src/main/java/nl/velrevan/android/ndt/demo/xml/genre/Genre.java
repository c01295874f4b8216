package nl.velrevan.android.ndt.demo.xml.genre;

import java.io.Serializable;

/**
 * A genre as one service reports it; -1 means the id is not known.
 */
public class Genre implements Serializable {

	/**
	 * Keep this value while the fields stay compatible; changing it makes earlier serialized
	 * tracks unreadable.
	 */
	private static final long serialVersionUID = 6270127311826351874L;

	/**
	 * Stays -1 until setId is called with the id the service reports.
	 */
	private long id = -1;
	private String name;

	public Genre() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
