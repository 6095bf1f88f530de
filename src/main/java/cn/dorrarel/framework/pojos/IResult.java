/*
 * The parser fills the public fields. tag is transient, so field walkers that skip transient
 * fields, such as FUtils.object2Map, leave it out. toString prints the runtime subclass name.
 */
package cn.dorrarel.framework.pojos;

/**
 * Base of every parsed server reply: Result is the server's result code (negative codes are
 * errors, see DataServiceLinker), Message its text. The tag names the request it answers.
 */
public class IResult {
	public int Result;
	public String Message;
	private transient Object tag;

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[Result=" + Result + ", Message=" + Message + "]";
	}
}
