package com.lanbetro.tv.Carcam.framework.net.tcp;

public class TCPCommand {
    
    private byte[] buffer = null;
    
    
	public byte[] GetBuffer()
	{
		return this.buffer;
	}
	
	protected void destroy() {
		buffer = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}
	
	// Sum of the signed bytes of version, command, parameter length and parameter, kept to 16 bits
	private int buildCheckSum(int verson,int command, byte[] parameter)
	{
		byte[] buffer = new byte[8];
		int checksum = 0;
			
		buffer[0] = (byte)(verson >> 8 & 0xff);//version
		buffer[1] = (byte)(verson & 0xff);
		buffer[2] = (byte)(command >> 24 &  0xff);//command
		buffer[3] = (byte)(command >> 16 &  0xff);
		buffer[4] = (byte)(command >> 8 &  0xff);
		buffer[5] = (byte)(command &  0xff);
		if(null == parameter)
		{
			buffer[6] = (byte)0;//parameter len high byte
			buffer[7] = (byte)0;//parameter len low byte
			
			for(int i=0;i<8;i++)
			{
				checksum += (int)buffer[i];
			}
			
		}
		else
		{
			buffer[6] = (byte)(parameter.length >> 8 & 0xff);//parameter len high byte
			buffer[7] = (byte)(parameter.length & 0xff);//parameter len low byte
			for(int i=0;i<8;i++)
			{
				checksum += (int)buffer[i];
			}
			
			for(int i=0;i<parameter.length;i++)
			{
				checksum += (int)parameter[i];
			}
		}
		
		// Keeps the low 16 bits, so a negative sum wraps, e.g. -1 becomes 0xFFFF.
		checksum &=0x0000FFFF;
		return checksum;
	}
	
	// 0xFFF0 + 2-byte checksum + 2-byte version + 4-byte command + 2-byte parameter length + parameter
	public byte[] BuildCommand(int cmd, byte[] parameter)
	{
		int checksum = buildCheckSum(TCPCommandConstant.PROTOCOL_VERSION,cmd,parameter);
		if(null == parameter)
		{
			buffer = new byte[12];
		}
		else
		{
			buffer = new byte[12+parameter.length];
		}
		
		// These two bytes match PROTOCOL_HEADER (0xFFF0) and are excluded from the checksum.
		buffer[0] = (byte)0xFF;
		buffer[1] = (byte)0xF0;
		//不包括0xFFF0本身
		buffer[2] = (byte)(checksum >> 8 & 0xff);//checksum
		buffer[3] = (byte)(checksum & 0xff);
		buffer[4] = (byte)(TCPCommandConstant.PROTOCOL_VERSION >> 8 & 0xff);//version
		buffer[5] = (byte)(TCPCommandConstant.PROTOCOL_VERSION & 0xff);
		buffer[6] = (byte)(cmd >> 24 &  0xff);//command
		buffer[7] = (byte)(cmd >> 16 &  0xff);
		buffer[8] = (byte)(cmd >> 8 &  0xff);
		buffer[9] = (byte)(cmd &  0xff);
		if(null == parameter)
		{
			buffer[10] = (byte)0;//parameter len high byte
			buffer[11] = (byte)0;//parameter len low byte
		}
		else
		{
			buffer[10] = (byte)(parameter.length >> 8 & 0xFF);//parameter len high byte
			buffer[11] = (byte)(parameter.length & 0xFF);//parameter len low byte
			
			System.arraycopy(parameter, 0, buffer, 12, parameter.length);
		}
		return buffer;
	}
}
