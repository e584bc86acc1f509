package com.sollato.tablet.view;

//==============================================================================
class EmptyPlaceholder
{
}
