{"result":{"classa":"1","classno":"6","engine":"1","engineno":"0"}}
