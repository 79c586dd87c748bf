package de.pelrozo.xcannon.player;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.GameInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;

/**
 * Container class for the game info and all user data (shots, etc) of a game.
 * Players send the data of each turn to an instance of this class. The history
 * can be converted to a byte array and restored from it, and its turns can be
 * replayed on a battle.
 */
public final class TurnHistory {
	/** Keeps game info ("meta data") for the game being saved here. */
	private final GameInfo info;

	/** Recorded turns. */
	private ArrayList turns = new ArrayList();
	
	/** Create a new turn history with a copy of the given game info. */
	public TurnHistory(GameInfo info) {
		this.info = new GameInfo(info);
	}
	/** Restores history from given byte array. */
	public TurnHistory(byte[] fromBytes) {
		this.info = new GameInfo();
		load(fromBytes);
	}
	
	public final GameInfo getInfo() {
		return new GameInfo(info);
	}
	
	/**
	 * Return the n last turns from history.
	 * @param ti Number of last n turns to return.
	 * @return Queue with last n turns, or null if there are fewer turns.
	 */
	public final Deque getLastTurns(int ti) {
		if(turns.size()>=ti) {
			ArrayDeque tl = new ArrayDeque();
			while(ti>0) {
				tl.add(turns.get(turns.size()-ti));
				--ti;
			}
			return tl;
		} else {
			return null;
		}
	}
	
	// -- REPLAY SYSTEM --
	/**
	 * Replays the turn at the battle's current turn count on the provided
	 * battle engine, controlling the castle whose turn it is. Sound is muted
	 * while replaying.
	 */
	public final void replay(Battle g) {
		int tc = g.getTurnCount();
		if(tc>=turns.size())
			return;
		TurnData td = (TurnData)(turns.get(tc));
		
		int cindex = g.getTurnIndex();
		g.setMuted(true);
		for(int i=0; i<td.ballCount; i++)
			g.buy(Castle.Buyable.Balls, cindex);
		for(int i=0; i<td.powderCount; i++)
			g.buy(Castle.Buyable.Powder, cindex);
		for(int i=0; i<td.cannonCount; i++)
			g.buy(Castle.Buyable.Cannon, cindex);
		for(int i=0; i<td.flagCount; i++)
			g.buy(Castle.Buyable.Flag, cindex);
		for(int i=0; i<td.headframeCount; i++)
			g.buy(Castle.Buyable.Headframe, cindex);
		
		boolean ready = false;
		if(td.cannonIndex>=0 && td.cannonIndex<g.getCurrentCastle().getCannons().size()) {
			// Select cannon and shoot.
			Cannon cannon = g.getCurrentCastle().getCannons().get(td.cannonIndex);
			cannon.setAngle(td.angle);
			cannon.setPowder(td.power);
			g.fire(td.cannonIndex);
			ready = true;
		} else {
			// No cannon fired in this turn: just end it
			g.endTurn();
		}
		if(ready) {
			// Run until projectile has been destroyed
			while(g.isProjectileActive())
				g.update();
		}
		g.setMuted(false);
	}
	
	// -- LOAD / SAVE --
	public final void addTurn(TurnData turn) {
		// Stores a copy of the given turn.
		this.turns.add(new TurnData(turn));
	}
	
	// -- FILE STREAMING --
	/** Load history from byte array; bytes whose game info can't be read throw IllegalArgumentException. */
	public final void load(byte[] fromBytes) {
		int dataIndex = 0;
		int dataLen  = (fromBytes[dataIndex++])|(fromBytes[dataIndex++]<<7);
		ByteArrayInputStream bais = new ByteArrayInputStream(fromBytes, dataIndex, dataLen);
		dataIndex += dataLen;

		ObjectInput objectInStream = null;
		try {
			objectInStream = new ObjectInputStream(bais);
			GameInfo tinfo =(GameInfo)objectInStream.readObject();
			this.info.copyFrom(tinfo);
		} catch(StreamCorruptedException e) {
			throw new IllegalArgumentException(e);
		} catch(IOException e) {
			throw new IllegalArgumentException(e);
		} catch(ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		} finally {
			try {
				bais.close();
			} catch(IOException e) {
				;
			}
			try {
				if(objectInStream!=null)
					objectInStream.close();
			} catch(IOException e) {
				;
			} 
		}
		
		// Copy fixed size turn data
		this.turns.clear();
		while(dataIndex<fromBytes.length) {
			TurnData td = new TurnData();
			td.ballCount     =  fromBytes[dataIndex++];
			td.cannonCount   =  fromBytes[dataIndex++];
			td.powderCount   =  fromBytes[dataIndex++];
			td.flagCount     =  fromBytes[dataIndex++];
			td.headframeCount=  fromBytes[dataIndex++];
			td.cannonIndex   =  fromBytes[dataIndex++];
			td.angle         =  fromBytes[dataIndex++];
			td.power         =  fromBytes[dataIndex++];
			this.turns.add(td);
		}
	}
	
	/** How much turns can be replayed from this history object. */
	public final int getTurnCount() {
		return turns.size();
	}
	
	/** Return byte array representing this class's contents (not "this", however). */
	public final byte[] toBytes() {
		byte[] binaryData = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutput objectOutStream = null;
		try {
			objectOutStream = new ObjectOutputStream(baos);
			objectOutStream.writeObject(info);
			binaryData = baos.toByteArray();
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(objectOutStream!=null)
					objectOutStream.close();
			} catch(IOException e) {
				;
			}
			try {
				baos.close();
			} catch(IOException e) {
				;
			}
		}
		
		// Finally: mount full byte array and return it!
		byte[] data = new byte[2+binaryData.length+(turns.size()*8)];
		int dataIndex = 0;
		// Header: length of the serialized game info in two 7-bit bytes.
		data[dataIndex++] = (byte)(binaryData.length&0x7f);
		data[dataIndex++] = (byte)((binaryData.length>>7)&0x7f);
		
		// Binary serialized representation of the game info
		for(int binIndex=0; binIndex<binaryData.length; binIndex++)
			data[dataIndex++] = binaryData[binIndex];
		
		// Copy fixed size turn data
		Iterator it = turns.iterator();
		while(it.hasNext()) {
			TurnData td = (TurnData)(it.next());
			data[dataIndex++] = td.ballCount;
			data[dataIndex++] = td.cannonCount;
			data[dataIndex++] = td.powderCount;
			data[dataIndex++] = td.flagCount;
			data[dataIndex++] = td.headframeCount;
			data[dataIndex++] = td.cannonIndex;
			data[dataIndex++] = td.angle;
			data[dataIndex++] = td.power;
		}
		
		return data;
	}

}
