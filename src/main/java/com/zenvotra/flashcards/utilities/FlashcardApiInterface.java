/*
 * Callback pair through which a request reports its parsed response or its failure.
 */
package com.zenvotra.flashcards.utilities;

public interface FlashcardApiInterface 
{
    void didReceiveResponse(FlashcardExchangeObject flashcardExchangeObject);
    void didFailWithError(FlashcardExchangeObject flashcardExchangeObject);
}
