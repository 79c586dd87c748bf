package de.pelrozo.xcannon.player;

/**
 * AI turn phases, advanced one step per timer tick.
 */
enum AIPlayer$State 
{
Invalid,
Shopping,
Aiming,
AdjustCannon,
FireCannon,
Exit;
}
