public final class Seat implements Runnable {
	public Thread thread;
	private final MauMauGame owner;
	public byte unitIndex;
	
	public int cooldown;
	public int turns;
	
	public byte mode;
	
	public Seat(MauMauGame _owner,MauMauGame obj,byte i,byte mode) {
		owner = _owner;
		unitIndex=i;
		this.mode=mode;
		// The thread is created but not started here.
		thread = new Thread(this);
	}
	
  public final void run(){
    computeAction();
  }
  private void setDirection(byte card)
  {
    // Mode 1 only computes the choice without publishing it as the pending card.
    if (mode != 1)
    {
      owner.pendingCard=(card);
    }
  }
  private byte computeAction()
  {
    new StringBuffer().append("running ai of ").append(owner.seatNames[this.unitIndex]).append("[").append(owner.handText(this.unitIndex)).append("]").toString();
    int i = 0;
    // prefer a playable card that is not a jack
    while ((i < owner.handCount[this.unitIndex]) && ((!owner.canPlay(owner.deck[(owner.handStart[this.unitIndex] + i)])) || (MauMauGame.isJack(owner.deck[(owner.handStart[this.unitIndex] + i)])))) {
      i++;
    }
    // A jack is chosen only when no other card is playable.
    if (i == owner.handCount[this.unitIndex]) {
      for (i = 0; (i < owner.handCount[this.unitIndex]) && (!owner.canPlay(owner.deck[(owner.handStart[this.unitIndex] + i)])); i++) {}
    }
    if (i < owner.handCount[this.unitIndex])
    {
      byte j = owner.deck[(owner.handStart[this.unitIndex] + i)];
      if (MauMauGame.isJack(j))
      {
        // wish for the suit of the first other card in hand
        byte b = (byte)MauMauGame.suitOf(j);
        for (int m = 0; m < owner.handCount[this.unitIndex]; m++) {
          // If the jack is the only card in hand, its own suit is kept.
          if (owner.deck[(owner.handStart[this.unitIndex] + m)] != j) {
            b = (byte)MauMauGame.suitOf(owner.deck[(owner.handStart[this.unitIndex] + m)]);
            break;
          }
        }
        // The wished suit is stored from bit 5 upward in the card byte.
        j |= b << 5;
      }
      setDirection(j);
      return j;
    }
    // 32 is the result when no card in hand can be played.
    setDirection((byte)32);
    return 32;
  }
}
