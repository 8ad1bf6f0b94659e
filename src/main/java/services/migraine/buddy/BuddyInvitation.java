/*
 * Holds an invitation token with its creation and last-modification times on top of the id-bearing
 * invitation base. deepEquals and deepHashCode look only at the three fields declared here; a null
 * matches only a null and hashes to 0. The package-private constants name the storage table and
 * the creation-time column for other classes in the same package.
 */
package services.migraine.buddy;

import java.util.Date;

public class BuddyInvitation extends AbstractInvitation<BuddyInvitation> {

	static final String TABLE_NAME = "BUDDY_INVITATIONS";
    static final String CREATED_TIME_COLUMN_NAME = "createdTime";
    
    private static final long serialVersionUID = 3092884421020591529L;

	private String token;
	
	private Date createdTime;
	
	private Date lastModifiedTime;

	public BuddyInvitation() {
	}
	
	/**
	 * Sets only the id and the token; both timestamps stay null until set.
	 */
	public BuddyInvitation(String token, long id) {
		super(id);
		this.token = token;
	}
	
	@Override
	public boolean deepEquals(BuddyInvitation another) {
        // The id passed to the constructor is not part of this comparison, so invitations with
        // different ids but the same token and times are deep-equal.
        if (token != null ? !token.equals(another.token) : another.token != null) {
			return false;
		}
        if (createdTime != null ? !createdTime.equals(another.createdTime) : another.createdTime != null)
            return false;
        if (lastModifiedTime != null ? !lastModifiedTime.equals(another.lastModifiedTime) : another.lastModifiedTime != null)
            return false;
		return true;
	}

    @Override
    public int deepHashCode() {
        // Example: a token with hash h and no times set gives 31*(31*(31 + h)), because each null
        // time adds 0 after the multiply.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((token == null) ? 0 : token.hashCode());
        result = prime * result + ((createdTime == null) ? 0 : createdTime.hashCode());
        result = prime * result + ((lastModifiedTime == null) ? 0 : lastModifiedTime.hashCode());
        
        return result;
	}

    public Date getCreatedTime() {
		return createdTime;
	}

    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }
    
	public String getToken() {
		return token;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public void setToken(String token) {
		this.token = token;
	}

    @Override
    public String toString() {
        return "BuddyInvitation{" +
                "token='" + token + '\'' +
                ", createdTime=" + createdTime +
                ", lastModifiedTime=" + lastModifiedTime +
                '}';
    }
}
