/**
 * Picks a card for one computer seat from the shared MauMauGame state. run calls computeAction
 * once. computeAction scans this seat's slice of owner.deck, from handStart[seatIndex] for
 * handCount[seatIndex] cards, and tests each card with owner.canPlay. Unless mode is 1, it writes
 * the choice into owner.pendingCard, where the game loop picks it up. The thread is built by the
 * constructor, but the caller has to start it.
 */
public final class Seat implements Runnable {
	public Thread thread;
	private final MauMauGame owner;
	public byte seatIndex;
	
	public int frameTime;
	public int frame;
	
	public byte mode;
	
	public Seat(MauMauGame _owner,MauMauGame obj,byte i,byte mode) {
		owner = _owner;
		seatIndex=i;
		this.mode=mode;
		// The thread is created but not started here.
		thread = new Thread(this);
	}
	
  /**
   * Makes one decision and ends, so every move needs a new thread.
   */
  public final void run(){
    computeAction();
  }
  private void choose(byte card)
  {
    // Mode 1 only computes the choice without publishing it as the pending card.
    if (mode != 1)
    {
      owner.pendingCard=(card);
    }
  }
  private byte computeAction()
  {
    // After the scans, i holds the hand offset of the chosen card, or handCount when no card was
    // found.
    int i = 0;
    // prefer a playable card that is not a jack
    while ((i < owner.handCount[this.seatIndex]) && ((!owner.canPlay(owner.deck[(owner.handStart[this.seatIndex] + i)])) || (MauMauGame.isJack(owner.deck[(owner.handStart[this.seatIndex] + i)])))) {
      i++;
    }
    // A jack is chosen only when no other card is playable.
    if (i == owner.handCount[this.seatIndex]) {
      // The second pass takes the first playable card of any kind. The first pass skipped only
      // jacks, so this card is always a jack.
      for (i = 0; (i < owner.handCount[this.seatIndex]) && (!owner.canPlay(owner.deck[(owner.handStart[this.seatIndex] + i)])); i++) {}
    }
    if (i < owner.handCount[this.seatIndex])
    {
      byte card = owner.deck[(owner.handStart[this.seatIndex] + i)];
      // A wish of 0 to 3 shifted left by 5 gives at most 96, so the byte stays positive and its
      // low five bits still name the card.
      if (MauMauGame.isJack(card))
      {
        // wish for the suit of the first other card in hand
        byte wish = (byte)MauMauGame.suitOf(card);
        for (int m = 0; m < owner.handCount[this.seatIndex]; m++) {
          // If the jack is the only card in hand, its own suit is kept.
          if (owner.deck[(owner.handStart[this.seatIndex] + m)] != card) {
            wish = (byte)MauMauGame.suitOf(owner.deck[(owner.handStart[this.seatIndex] + m)]);
            break;
          }
        }
        // The wished suit is stored from bit 5 upward in the card byte.
        card |= wish << 5;
      }
      choose(card);
      return card;
    }
    // 32 is the result when no card in hand can be played.
    choose((byte)32);
    return 32;
  }
}
